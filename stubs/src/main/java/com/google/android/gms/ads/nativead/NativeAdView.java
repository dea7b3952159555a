// Stand-in for the ads SDK (not served here, and an ad service is not rebuilt): the view that holds
// a native ad's views; a tap on the registered call-to-action view clicks the ad.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View callToActionView;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setNativeAd(NativeAd nativeAd) {
        // Only the call-to-action view takes clicks here; the SDK makes every registered asset
        // view clickable.
        callToActionView.setOnClickListener(v -> nativeAd.performClick());
    }
}
