// Working replacement for Play Core's AssetPackErrorCode (Play Core is not served here): the error
// codes of a pack or a request.
package com.google.android.play.core.assetpacks;

public final class AssetPackErrorCode {
    /**
     * Only two of Play Core's error codes are defined in this stub.
     */
    public static final int NO_ERROR = 0;
    public static final int PACK_UNAVAILABLE = -2;

    private AssetPackErrorCode() {
    }
}
