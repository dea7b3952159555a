// Stand-in for the ads SDK (not served here, and an ad service is not rebuilt): a native ad with
// placeholder text naming its ad unit.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.AdListener;

public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    private final String adUnitId;
    private final AdListener adListener;

    public NativeAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    /**
     * Headline, body and call to action are fixed text in this stub, unlike the SDK, where they
     * are the served ad's assets.
     */
    public String getHeadline() {
        return "Test ad";
    }

    public String getBody() {
        return "A placeholder native ad of unit " + adUnitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    /** The user tapped the ad's call to action: it is clicked and opened. */
    public void performClick() {
        adListener.onAdClicked();
        adListener.onAdOpened();
    }
}
