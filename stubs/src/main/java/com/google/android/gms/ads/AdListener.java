// Stand-in for the ads SDK (not served here, and an ad service is not rebuilt): what a native ad
// load and its ad tell the app.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdClicked() {
    }

    public void onAdOpened() {
    }
}
