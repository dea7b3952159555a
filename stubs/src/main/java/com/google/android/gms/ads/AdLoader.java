// Stand-in for the ads SDK (not served here, and an ad service is not rebuilt): loads one native ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final String adUnitId;
    private NativeAd.OnNativeAdLoadedListener onLoaded;
    private AdListener adListener;

    private AdLoader(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        request.answer(adUnitId, error -> {
            if (error == null) {
                onLoaded.onNativeAdLoaded(new NativeAd(adUnitId, adListener));
            } else {
                adListener.onAdFailedToLoad(error);
            }
        });
    }

    public static class Builder {
        private final AdLoader loader;

        /**
         * The context is ignored here, while the SDK's builder uses it to make the load.
         */
        public Builder(Context context, String adUnitId) {
            loader = new AdLoader(adUnitId);
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            loader.onLoaded = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            loader.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return loader;
        }
    }
}
