/*
 * Sets up two native-ad helpers on create, gives each a listener that only logs under one tag, and
 * starts both loads. When the interstitial closes, its listener starts the next load, so a fresh
 * ad is on its way for the game's next call. Back first lets either helper consume the press, then
 * tries to show the exit dialog. Only when none of these happens does the activity's own back run
 * and finish it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import ads.AdMobNativeExitDialogHelper;
import ads.InterstitialHelperNativeAdOnly;

/**
 * The launcher activity: holds the native full-screen interstitial and the native exit dialog.
 * The game's scripts call interstitialHelper.CallInterstitial to show the interstitial.
 */
public class MainActivity extends Activity {
    /**
     * MainActivityTest reads these log lines back by this tag and compares their text in order, so
     * renaming a message or the tag breaks it.
     */
    private static final String LOG_TAG = "MainActivity";

    public InterstitialHelperNativeAdOnly interstitialHelper;
    public AdMobNativeExitDialogHelper exitDialogHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // setContentView comes first, so the layout's ad views already exist when the helpers are
        // made.
        interstitialHelper = new InterstitialHelperNativeAdOnly(this);
        interstitialHelper.setInterstitialHelperInterface(new InterstitialHelperNativeAdOnly.InterstitialHelperInterface() {
            @Override
            public void OnNativeOpened() {
                Log.e(LOG_TAG, "OnNativeOpened");
            }

            @Override
            public void OnNativeLoaded() {
                Log.e(LOG_TAG, "OnNativeLoaded");
            }

            @Override
            public void OnNativeLoadedFailed() {
                Log.e(LOG_TAG, "OnNativeLoadedFailed");
            }

            @Override
            public void ImageUseInterstitialFinished() {
                Log.e(LOG_TAG, "ImageUseInterstitialFinished");
            }

            @Override
            public void InterstitialClosed() {
                Log.e(LOG_TAG, "InterstitialClosed");
                // Starts the next load right after each close. Its result comes back to this same
                // listener, so a failed reload is logged as OnNativeLoadedFailed.
                interstitialHelper.LoadAllInterstititalsOnStart();
            }
        });
        interstitialHelper.LoadAllInterstititalsOnStart();

        exitDialogHelper = new AdMobNativeExitDialogHelper(this);
        exitDialogHelper.setInterstitialHelperInterface(new AdMobNativeExitDialogHelper.InterstitialHelperInterface() {
            @Override
            public void OnNativeOpened() {
                Log.e(LOG_TAG, "exit dialog OnNativeOpened");
            }

            @Override
            public void ImageUseInterstitialFinished() {
                Log.e(LOG_TAG, "exit dialog ImageUseInterstitialFinished");
            }

            @Override
            public void InterstitialClosed() {
                Log.e(LOG_TAG, "exit dialog InterstitialClosed");
            }
        });
        exitDialogHelper.LoadAllInterstititalsOnStart();
    }

    @Override
    public void onBackPressed() {
        // Short-circuit: the exit helper is asked only when the interstitial helper did not take
        // the press, so at most one helper handles a single press.
        if (interstitialHelper.onBackPressed() || exitDialogHelper.onBackPressed()) {
            return;
        }
        // A false result, as when the exit ad is still loading after an earlier show, lets the
        // press finish the activity.
        if (!exitDialogHelper.CallInterstitial(this, "exit")) {
            super.onBackPressed();
        }
    }
}
