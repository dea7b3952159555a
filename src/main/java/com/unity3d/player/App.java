/*
 * Creates the three app-open ad managers at process start and starts their loads, then observes
 * the whole process's lifecycle. ON_STOP and ON_START are paired through onResumeFlag, so the
 * first start never asks for a resume ad; only a return from the background does. The first resume
 * manager is tried first, and the second only when the first's showAdIfAvailable returns false.
 */
package com.unity3d.player;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import ads.AppOpenManager;
import ads.AppOpenManagerResume;
import ads.AppOpenManagerResume2;

/**
 * Starts the app-open ads: the launch ad once its load finishes, and a resume ad each time the app
 * comes back to the foreground.
 */
public class App extends Application implements LifecycleObserver {
    /**
     * Set once the launch ad was shown; AppOpenManager reads and writes it.
     */
    public static boolean onCreatedShowed = false;
    /**
     * Set when the app goes to the background, cleared when a resume ad is asked for.
     */
    public static boolean onResumeFlag = false;

    AppOpenManager appOpenManager;
    AppOpenManagerResume appOpenManagerResume;
    AppOpenManagerResume2 appOpenManagerResume2;

    @Override
    public void onCreate() {
        super.onCreate();
        appOpenManager = new AppOpenManager(this);
        appOpenManager.fetchAd();
        appOpenManagerResume = new AppOpenManagerResume(this);
        appOpenManagerResume.fetchAd();
        appOpenManagerResume2 = new AppOpenManagerResume2(this);
        appOpenManagerResume2.fetchAd();
        // ProcessLifecycleOwner sends ON_STOP only after the app's last activity stops, and after
        // a short delay. So moving between the app's own activities does not count as leaving.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        onResumeFlag = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        // The flag is cleared before any show, so a second ON_START with no stop in between asks
        // for nothing.
        if (onResumeFlag) {
            onResumeFlag = false;
            Log.e("App", "back in the foreground: resume ad");
            if (!appOpenManagerResume.showAdIfAvailable()) {
                appOpenManagerResume2.showAdIfAvailable();
            }
        }
    }
}
