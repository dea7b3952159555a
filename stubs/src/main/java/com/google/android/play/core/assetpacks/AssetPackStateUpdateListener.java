// Working replacement for Play Core's AssetPackStateUpdateListener (Play Core is not served here):
// hears each AssetPackState that a pack goes through.
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
