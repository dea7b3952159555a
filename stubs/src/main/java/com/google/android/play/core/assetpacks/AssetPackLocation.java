// Working replacement for Play Core's AssetPackLocation (Play Core is not served here): where an
// installed pack's files are.
package com.google.android.play.core.assetpacks;

public class AssetPackLocation {
    /**
     * Only the assets path is kept; Play Core's location also gives the pack's path and storage
     * method.
     */
    private final String assetsPath;

    AssetPackLocation(String assetsPath) {
        this.assetsPath = assetsPath;
    }

    public String assetsPath() {
        return assetsPath;
    }
}
