// Working replacement for Play Core's AssetPackState (Play Core is not served here): one pack's
// status, size, progress and error code, with Play Core's codes.
package com.google.android.play.core.assetpacks;

/**
 * Holds one pack's state as six values fixed by a package-private constructor, so only code in
 * this package can build one; each getter returns its field unchanged.
 */
public class AssetPackState {
    private final String name;
    private final int status;
    private final long totalBytesToDownload;
    private final long bytesDownloaded;
    private final int transferProgressPercentage;
    private final int errorCode;

    AssetPackState(String name, int status, long totalBytesToDownload, long bytesDownloaded,
                   int transferProgressPercentage, int errorCode) {
        this.name = name;
        this.status = status;
        this.totalBytesToDownload = totalBytesToDownload;
        this.bytesDownloaded = bytesDownloaded;
        this.transferProgressPercentage = transferProgressPercentage;
        this.errorCode = errorCode;
    }

    public String name() {
        return name;
    }

    public int status() {
        return status;
    }

    public long totalBytesToDownload() {
        return totalBytesToDownload;
    }

    public long bytesDownloaded() {
        return bytesDownloaded;
    }

    public int transferProgressPercentage() {
        return transferProgressPercentage;
    }

    public int errorCode() {
        return errorCode;
    }
}
