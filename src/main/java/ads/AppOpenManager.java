/*
 * Shows an app-open ad at launch unless the "no ads" preference is set or App.onCreatedShowed
 * already records a shown ad. The constructor registers for activity callbacks, which keep
 * currentActivity as the last started or resumed activity, and for process lifecycle events.
 * showAdIfAvailable either shows the loaded ad and sets the App flags, or falls back to fetchAd.
 * fetchAd requests a landscape ad, and when it loads it calls showAdIfAvailable again because
 * createAppShowed stays false in this class. Once the ad is dismissed the reference is cleared,
 * and no new load starts until showAdIfAvailable or fetchAd is called again.
 */
package ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.unity3d.player.App;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Static, so it is shared by every instance of this class. It becomes true when the ad appears
     * on screen and false on dismissal; a failed show leaves it as it was.
     */
    private static boolean isShowingAd = false;
    private static final String LOG_TAG = "AppOpenManager";
    private static final String AD_UNIT_ID = "YOUR_APP_OPEN_AD_UNIT_ID";
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Besides being the load context, App holds the static flags onCreatedShowed and onResumeFlag
     * that showAdIfAvailable reads and writes.
     */
    private final App myApplication;
    private boolean createAppShowed = false;
    private Activity currentActivity;
    SharedPreferences sharedpreferences;



    /**
     * Registering here means activity tracking starts as soon as the object exists, so the manager
     * should be built before the first activity starts.
     */
    public AppOpenManager(App myApplication) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }




    public void showAdIfAvailable() {
        // Skip the ad when "no ads" was bought
        sharedpreferences = myApplication.getApplicationContext().getSharedPreferences(
                "AdsPreferences", Context.MODE_PRIVATE);
        // Reads key "NoAdsAS" from the private "AdsPreferences" file; when the key is absent it
        // counts as false, and ads may show.
        boolean NoAdsBought = sharedpreferences.getBoolean("NoAdsAS", false);
        Log.e("NoAdsBought","NoAdsBought  "+NoAdsBought);


        // All four must hold: no ad on screen, an ad loaded, no-ads not bought, and no launch ad
        // shown yet. For example, with an ad loaded but onCreatedShowed true, the else branch
        // calls fetchAd, which returns at once because an ad is available.
        if (!isShowingAd && isAdAvailable() && !NoAdsBought && !App.onCreatedShowed) {
            Log.e("AdsTest453", "Will show ad.");

                FullScreenContentCallback fullScreenContentCallback =
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Set ad reference to null so you don't show the ad a second time.
                                appOpenAd = null;
                                isShowingAd = false;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {}

                            @Override
                            public void onAdShowedFullScreenContent() {
                                isShowingAd = true;
                            }
                        };

                appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                appOpenAd.show(currentActivity);
                // Set right after show() rather than in a callback, so later calls are blocked
                // even if the ad then fails to display.
                App.onCreatedShowed = true;
                App.onResumeFlag = false;
        } else {
            Log.e("AdsTest453", "On test.");
            fetchAd();
        }
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {

        Log.e("TestNewAds123", "onStart");
    }

    /**
     * Request an ad
     */
    public void fetchAd() {
        // Skip if an ad is already loaded
        if (isAdAvailable()) {
            // Only a loaded ad stops a request; a load still in flight does not, so two quick
            // calls send two requests and the later onAdLoaded overwrites appOpenAd.
            return;
        }
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {

                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        super.onAdLoaded(ad);
                        appOpenAd = ad;
                        // createAppShowed is only false here, so every loaded ad goes straight
                        // into showAdIfAvailable, which applies the preference and App flag
                        // checks.
                        if (!createAppShowed){
                            showAdIfAvailable();
                        }
                       Log.e("AdsLoaded123", "ggggg");

                    }

                };
        AdRequest request = getAdRequest();
        // Requests a landscape app-open ad; load failures use the base callback, so nothing is
        // stored and appOpenAd stays null.
        AppOpenAd.load(
                myApplication, AD_UNIT_ID, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE, loadCallback);
    }

    /**
     * Creates and returns ad request.
     */
    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Check if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        return appOpenAd != null ;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // show() uses the last started or resumed activity, and its destroy sets this to null.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed activity is the tracked one, so destroying a background
        // activity keeps the foreground reference.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }


}
