/*
 * Keeps a second app-open ad ready under its own ad unit, with the same flow as
 * AppOpenManagerResume but separate state. Lifecycle callbacks keep currentActivity pointing at
 * the newest started or resumed activity. showAdIfAvailable shows the held ad and returns true, or
 * otherwise calls fetchAd and returns false. When an ad is dismissed or fails to show, the
 * callbacks null it and request a replacement. Load errors are only logged, so recovery waits for
 * the next showAdIfAvailable call that finds no ad.
 */
package ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.unity3d.player.App;

public class AppOpenManagerResume2 implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String LOG_TAG = "AppOpenManager";
    private static final String AD_UNIT_ID = "YOUR_RESUME2_AD_UNIT_ID";
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final App myApplication;
    private Activity currentActivity;
    /**
     * Tracked per instance, separate from the other managers, so an ad on screen from another
     * manager does not block this one.
     */
    private boolean isShowingAd = false;


    public AppOpenManagerResume2(App myApplication) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }




    /**
     * A true result means show() was called on the held ad, not that it appeared. False means
     * nothing was shown, and a load was requested unless an ad is already held.
     */
    public boolean showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable()  ) {
            Log.e("AdsTest453", "Will show ad.   resume");


            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set ad reference to null so you don't show the ad a second time.
                            appOpenAd = null;
                            isShowingAd = false;
                            // Requests the next ad right after dismissal, so the reference is
                            // usually filled again before the next show request.
                            fetchAd();

                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Drop the ad that failed, so a fresh one loads.
                            appOpenAd = null;
                            // isShowingAd is not touched here; it only turns true once
                            // onAdShowedFullScreenContent has run.
                            fetchAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };

            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // currentActivity is the last started or resumed activity, and is null after its
            // destroy.
            appOpenAd.show(currentActivity);
        } else {
            Log.e("AdsTest453", "On test.");
            fetchAd();
            return false;
        }
        return true;
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        Log.e("TestNewAds123", "onStart");
    }

    /**
     * Request an ad
     */
    public void fetchAd() {
        Log.e("AdsLoaded123", "start");
        // Skip if an ad is already loaded
        if (isAdAvailable()) {
            return;
        }
        Log.e("AdsLoaded123", "start2");
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {


                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        super.onAdLoaded(ad);
                        // Only stores the ad; showing happens solely through showAdIfAvailable.
                        appOpenAd = ad;
                        Log.e("AdsLoaded123", "ggggg");
                    }


                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Nothing is stored, so isAdAvailable stays false until a later request
                        // succeeds.
                        super.onAdFailedToLoad(loadAdError);
                        Log.e("AdsLoaded123", "error: "+loadAdError.toString());


                    }

                };
        AdRequest request = getAdRequest();
        // Returns before loading finishes; the callbacks set or skip appOpenAd later.
        AppOpenAd.load(
                myApplication, AD_UNIT_ID, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE, loadCallback);
        Log.e("AdsLoaded123", "end");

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
        // Clears only for the tracked activity, so a background activity being destroyed does not
        // drop the foreground reference.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }


}
