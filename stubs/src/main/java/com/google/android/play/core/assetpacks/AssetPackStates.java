// Working replacement for Play Core's AssetPackStates (Play Core is not served here): the states
// of the packs asked for, by name, and their total size.
package com.google.android.play.core.assetpacks;

import java.util.Map;

public class AssetPackStates {
    private final Map<String, AssetPackState> packStates;
    private final long totalBytes;

    AssetPackStates(Map<String, AssetPackState> packStates, long totalBytes) {
        this.packStates = packStates;
        this.totalBytes = totalBytes;
    }

    public Map<String, AssetPackState> packStates() {
        return packStates;
    }

    public long totalBytes() {
        return totalBytes;
    }
}
