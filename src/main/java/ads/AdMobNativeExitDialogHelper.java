/*
 * Loads a native ad into an exit-dialog view that lives in the activity's layout, and shows or
 * hides that view on request. LoadAllInterstititalsOnStart starts a load through
 * loadNativeFullScreenInterstitial, and so does a CallInterstitial made before an ad is ready.
 * That method looks up the view once, attaches a listener and calls LoadNativeAd. isLoading stays
 * true until the listener hears loaded or failed. CallInterstitial shows the view only when it
 * reports a loaded ad, and closeAdmobNative and onBackPressed hide it. When the view reports
 * closed, the listener drops the view reference, so the next load finds the view again and
 * attaches a new listener.
 */
package ads;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.R;

public class AdMobNativeExitDialogHelper {

    /**
     * Used both to find the dialog view and as the context for LoadNativeAd; while it is null,
     * loading does nothing.
     */
    public Activity activityInstance = null;
    AdMobNativeExitDialog adMobNativeFullScreenInterstitial;
    InterstitialHelperInterface interstitialHelperInterface;

    /**
     * Set true by a successful CallInterstitial and false by closeAdmobNative. onBackPressed and
     * the view's own close callback leave it unchanged, so it can differ from isShowed().
     */
    public boolean showed = false;

    public boolean isLoading(){
        return isLoading;
    }
    /**
     * True from the start of each LoadNativeAd call until the listener reports loaded or failed.
     */
    public boolean isLoading = false;


    public interface InterstitialHelperInterface {
        void OnNativeOpened();

        void ImageUseInterstitialFinished();

        void InterstitialClosed();
    }

    /**
     * Reads the view's own flag rather than the showed field. Returns false when no view is held,
     * including after the close callback has cleared the reference.
     */
    public boolean isShowed(){
        if (adMobNativeFullScreenInterstitial != null){
            return adMobNativeFullScreenInterstitial.showed;
        }
        return false;
    }

    public void closeAd() {

    }

    public AdMobNativeExitDialogHelper(Activity p_activityInstance) {
        activityInstance = p_activityInstance;
    }

    public void setInterstitialHelperInterface(InterstitialHelperInterface p_interstitialHelperInterface) {
        interstitialHelperInterface = p_interstitialHelperInterface;
    }

    public void LoadAllInterstititalsOnStart() {
        loadNativeFullScreenInterstitial();
    }

    public boolean CallInterstitial(Activity appActivity, String p_string) {
        if (CustomNativeInterstitialReadyAnPlayed() == true){
            showed = true;
            return true;
        }
        return false;
    }

    public void closeAdmobNative(){
        if (adMobNativeFullScreenInterstitial != null){
            showed = false;
            adMobNativeFullScreenInterstitial.CloseInterstititial();
        }
    }

    private void loadNativeFullScreenInterstitial()
    {
        if (activityInstance != null )
        {
            //initialize the native exit dialog view once
            if (adMobNativeFullScreenInterstitial == null ) {
                // Precondition: the activity's content view must already contain a view with id
                // native_exit_dialog when this runs.
                adMobNativeFullScreenInterstitial = activityInstance.findViewById(R.id.native_exit_dialog);
                adMobNativeFullScreenInterstitial.setAdMobNativeFullScreenInterface(new AdMobNativeExitDialog.AdMobNativeFullScreenInterface() {
                    @Override
                    public void onInterstitialFailedToLoad() {
                        isLoading = false;
                        Log.e("!!!!!", "onInterstitialFailedToLoad: " );
                    }

                    @Override
                    public void onInterstitialLoaded() {
                        isLoading = false;
                    }

                    @Override
                    public void onInterstitialClosed() {

                        // Drops the reference after closing, so the next load looks the view up
                        // again and attaches a fresh listener instead of reusing this one.
                        adMobNativeFullScreenInterstitial.CloseInterstititial();
                        adMobNativeFullScreenInterstitial = null;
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
            // isLoading is not checked first, so each call issues a new LoadNativeAd even while a
            // load is pending or an ad is ready.
            isLoading = true;
            adMobNativeFullScreenInterstitial.LoadNativeAd(activityInstance, "YOUR_EXIT_DIALOG_NATIVE_AD_UNIT_ID");
        }
    }

    private boolean CustomNativeInterstitialReadyAnPlayed() {

        // Shows only when the view exists and reports a loaded ad. Otherwise it starts a load and
        // returns false, so a later CallInterstitial can succeed.
        if (adMobNativeFullScreenInterstitial != null && adMobNativeFullScreenInterstitial.isNativeAdLoaded()) {

            adMobNativeFullScreenInterstitial.ShowInterstitial();

            return true;
        } else {
            //not ready yet, start loading
            loadNativeFullScreenInterstitial();
            return false;
        }

    }

    /**
     * Returns true when a visible dialog was closed, so the caller can treat the back press as
     * consumed and skip its default handling.
     */
    public boolean onBackPressed() {
        if (adMobNativeFullScreenInterstitial != null && adMobNativeFullScreenInterstitial.isVisible()) {
            adMobNativeFullScreenInterstitial.CloseInterstititial();
            return true;
        }
        return false;
    }


}
