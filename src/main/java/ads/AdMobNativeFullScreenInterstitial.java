/*
 * Drives one full-screen native ad through load, show and close, and reports each step to the
 * listener set with setAdMobNativeFullScreenInterface. A load binds the ad's headline, body and
 * call to action into the inflated layout and keeps the ad, so isNativeAdLoaded turns true. A show
 * drops that reference, so it reads false until another load succeeds. Visibility alone tells
 * whether the ad is up: ShowInterstitial makes the view VISIBLE and CloseInterstititial makes it
 * GONE. Every path calls the listener with no null check, so the listener must be set before the
 * first load, show or close.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.unity3d.player.R;

/**
 * A full-screen native ad in the activity layout. It loads one native ad, binds it into its own
 * layout and shows it when asked; showing uses the ad up until the next load finishes.
 */
public class AdMobNativeFullScreenInterstitial extends FrameLayout {

    /**
     * The load result comes from LoadNativeAd, shown from ShowInterstitial and OnNativeOpened from
     * the SDK's onAdOpened; closed fires only when a visible view gets hidden.
     */
    public interface AdMobNativeFullScreenInterface {
        void onInterstitialFailedToLoad();
        void onInterstitialLoaded();
        void onInterstitialClosed();
        void onInterstitalShown();
        void OnNativeOpened();
    }

    AdMobNativeFullScreenInterface adMobNativeFullScreenInterface;

    /**
     * Null until a load succeeds and again after each show; isNativeAdLoaded reads only this.
     */
    private NativeAd nativeAd = null;

    public AdMobNativeFullScreenInterstitial(Context context, AttributeSet attrs) {
        this(context, attrs, R.layout.native_ad);
    }

    /**
     * The given layout must hold ad_close, or findViewById gives null and the next line throws.
     * For loads it also needs ad_headline, ad_body, ad_call_to_action and native_ad_view.
     */
    protected AdMobNativeFullScreenInterstitial(Context context, AttributeSet attrs, int layout) {
        super(context, attrs);
        inflate(context, layout, this);
        // The tap goes through the overridable method, so a subclass override such as
        // AdMobNativeExitDialog's also runs and clears its flag.
        findViewById(R.id.ad_close).setOnClickListener(v -> CloseInterstititial());
    }

    public void setAdMobNativeFullScreenInterface(AdMobNativeFullScreenInterface p_adMobNativeFullScreenInterface) {
        adMobNativeFullScreenInterface = p_adMobNativeFullScreenInterface;
    }

    /**
     * Each call starts a separate load, and every success rebinds the same views. So the views and
     * nativeAd end up holding whichever ad arrived last.
     */
    public void LoadNativeAd(Activity activity, String adUnitId) {
        new AdLoader.Builder(activity, adUnitId)
                .forNativeAd(ad -> {
                    nativeAd = ad;
                    ((TextView) findViewById(R.id.ad_headline)).setText(ad.getHeadline());
                    ((TextView) findViewById(R.id.ad_body)).setText(ad.getBody());
                    Button callToAction = findViewById(R.id.ad_call_to_action);
                    callToAction.setText(ad.getCallToAction());
                    NativeAdView nativeAdView = findViewById(R.id.native_ad_view);
                    // The button is registered as the call-to-action view before setNativeAd ties
                    // the ad to this NativeAdView.
                    nativeAdView.setCallToActionView(callToAction);
                    nativeAdView.setNativeAd(ad);
                    adMobNativeFullScreenInterface.onInterstitialLoaded();
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e("NativeAd", "error: " + loadAdError.toString());
                        adMobNativeFullScreenInterface.onInterstitialFailedToLoad();
                    }

                    @Override
                    public void onAdOpened() {
                        adMobNativeFullScreenInterface.OnNativeOpened();
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    public boolean isNativeAdLoaded() {
        return nativeAd != null;
    }

    /**
     * Shows even when no ad is loaded; the view then holds whatever the last load bound. Clearing
     * nativeAd first makes isNativeAdLoaded false until the next load finishes.
     */
    public void ShowInterstitial() {
        nativeAd = null;
        setVisibility(VISIBLE);
        adMobNativeFullScreenInterface.onInterstitalShown();
    }

    /**
     * Does nothing when already hidden, so a close from inside onInterstitialClosed is harmless.
     */
    public void CloseInterstititial() {
        if (isVisible()) {
            setVisibility(GONE);
            adMobNativeFullScreenInterface.onInterstitialClosed();
        }
    }

    /**
     * INVISIBLE counts as hidden here, the same as GONE.
     */
    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }
}
