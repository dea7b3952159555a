/*
 * Loads a native ad into a full-screen interstitial view in the activity's layout, and shows or
 * closes that view on request. loadNativeFullScreenInterstitial finds the view once, attaches a
 * listener and starts LoadNativeAd. isLoading stays true until the listener reports loaded or
 * failed. The listener forwards the loaded, failed, closed and opened events to the registered
 * InterstitialHelperInterface. CallInterstitial shows the view only when an ad is loaded and never
 * starts a load itself. The view reference is kept after close, so the listener is attached only
 * once.
 */
package ads;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.R;

public class InterstitialHelperNativeAdOnly {


    /**
     * Precondition: set this before any load's callbacks arrive, because each listener callback
     * calls it directly.
     */
    InterstitialHelperInterface interstitialHelperInterface;

    AdMobNativeFullScreenInterstitial adMobNativeFullScreenInterstitial;

    public Activity activityInstance = null;

    /**
     * True from each LoadNativeAd call until the listener reports loaded or failed.
     */
    public boolean isLoading = false;

    public boolean isLoading() {
        return isLoading;
    }

    public interface InterstitialHelperInterface {
        void OnNativeOpened();
        void OnNativeLoaded();
        void OnNativeLoadedFailed();

        void ImageUseInterstitialFinished();

        void InterstitialClosed();
    }
    public InterstitialHelperNativeAdOnly(Activity p_activityInstance) {
        activityInstance = p_activityInstance;
    }

    /**
     * Precondition: a load must have run first, because only loadNativeFullScreenInterstitial sets
     * the view reference.
     */
    public void closeNativeAdmob(){
        adMobNativeFullScreenInterstitial.CloseInterstititial();

    }
    public void setInterstitialHelperInterface(InterstitialHelperInterface p_interstitialHelperInterface) {
        interstitialHelperInterface = p_interstitialHelperInterface;
    }

    public void LoadAllInterstititalsOnStart() {
        loadNativeFullScreenInterstitial();
    }

    public boolean CallInterstitial(Activity appActivity, String p_string) {
     // Returns true only when the ad was shown. A not-ready call starts no load, so the caller
     // must load again, for example through LoadAllInterstititalsOnStart.
     if (CustomNativeInterstitialReadyAnPlayed() == true){
         return true;
     }
        return false;
    }


    private void loadNativeFullScreenInterstitial()
    {
        if (activityInstance != null )
        {
            //initialize the native interstitial view once
            if (adMobNativeFullScreenInterstitial == null ) {
                // Precondition: the activity's content view must already contain a view with id
                // native_fullscreen_interstitial.
                adMobNativeFullScreenInterstitial = activityInstance.findViewById(R.id.native_fullscreen_interstitial);
                adMobNativeFullScreenInterstitial.setAdMobNativeFullScreenInterface(new AdMobNativeFullScreenInterstitial.AdMobNativeFullScreenInterface() {
                    @Override
                    public void onInterstitialFailedToLoad() {
                        interstitialHelperInterface.OnNativeLoadedFailed();
                        isLoading = false;
                        Log.e("!!!!!", "onNativeInterstitialFailedToLoad: " );

                    }

                    @Override
                    public void onInterstitialLoaded() {
                        interstitialHelperInterface.OnNativeLoaded();
                        Log.e("interstitialTest123", "native int loaded: " );
                        isLoading = false;
                    }

                    @Override
                    public void onInterstitialClosed() {
                        // Unlike the exit dialog helper, the view reference is kept here, so later
                        // loads reuse this listener.
                        interstitialHelperInterface.InterstitialClosed();
                        Log.e("interstitialTest123", "onInterstitialClosed: 123 " );
                    }

                    @Override
                    public void onInterstitalShown() {

                    }

                    @Override
                    public void OnNativeOpened() {
                        interstitialHelperInterface.OnNativeOpened();
                    }
                });
            }
            // Not checked first: every call issues a new LoadNativeAd, even when an ad is already
            // loaded or a load is pending.
            isLoading = true;
            adMobNativeFullScreenInterstitial.LoadNativeAd(activityInstance, "ca-app-pub-3940256099942544/2247696110xx");
        }
    }

    private boolean CustomNativeInterstitialReadyAnPlayed() {

        if (adMobNativeFullScreenInterstitial != null && adMobNativeFullScreenInterstitial.isNativeAdLoaded()) {

            adMobNativeFullScreenInterstitial.ShowInterstitial();

            return true;
        } else {
            return false;
        }

    }

    /**
     * Returns true after closing a visible interstitial, so the caller can treat the back press as
     * consumed.
     */
    public boolean onBackPressed() {
        if (adMobNativeFullScreenInterstitial != null && adMobNativeFullScreenInterstitial.isVisible()) {
            adMobNativeFullScreenInterstitial.CloseInterstititial();
            return true;
        }
        return false;
    }


}
