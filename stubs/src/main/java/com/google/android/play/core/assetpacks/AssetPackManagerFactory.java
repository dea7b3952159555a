// Working replacement for Play Core's AssetPackManagerFactory (Play Core is not served here).
package com.google.android.play.core.assetpacks;

import android.content.Context;

public class AssetPackManagerFactory {
    public static AssetPackManager getInstance(Context context) {
        return new AssetPackManager(context);
    }
}
