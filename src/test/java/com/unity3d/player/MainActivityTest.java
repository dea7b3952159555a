/*
 * Each test starts a fresh process with start(), then advances the main looper in whole seconds so
 * the stub ad requests answer. It checks what the user would see: app-open dialogs through
 * ShadowDialog, the native views through their visibility, and MainActivity's callbacks through
 * its log lines. The stub answers every load after half a second, so idle(1) settles one round of
 * loads, and the tests wait three seconds for the launch ad to appear. AdRequest.noFill makes
 * every later load fail, and endProcess restores it along with the lifecycle observer and any open
 * dialogs.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.android.gms.ads.AdRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a phone would: App from the manifest, the lifecycle provider, then the
 * launcher activity. The README's start command runs appStartsWithBothNativeAdsLoading.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;

    private MainActivity start() {
        // A new process: the statics start cleared
        App.onCreatedShowed = false;
        App.onResumeFlag = false;
        // This provider attaches ProcessLifecycleOwner to the application; without it, App's
        // observer gets no ON_START or ON_STOP.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // setup() runs create, start and resume, so both helpers' loads are already under way when
        // it returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    @After
    public void endProcess() {
        // Robolectric keeps statics between tests: let this process's observer and ads go
        ProcessLifecycleOwner.get().getLifecycle().removeObserver((App) RuntimeEnvironment.getApplication());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        // idle(1) lets tasks posted by the stop, the destroy or a pending load run now rather than
        // during the next test.
        controller.pause().stop().destroy();
        idle(1);
        // Reset last: a noFill left on would make every load in later tests fail.
        AdRequest.noFill = false;
    }

    private static void idle(int seconds) {
        // Fake time on the paused main looper; one second covers two of the stub's 500 ms answers
        // in a row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String adText(Dialog dialog) {
        // The stub app-open dialog shows "Ad (" plus the unit id it loaded, so this tells whose ad
        // is up.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static List<String> heard() {
        List<String> messages = new ArrayList<>();
        // In the order logged; Log.e calls count like any other level.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void appStartsWithBothNativeAdsLoading() {
        MainActivity activity = start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // Both native views start hidden, even while their loads are pending.
        assertEquals(View.GONE, activity.findViewById(R.id.native_fullscreen_interstitial).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.native_exit_dialog).getVisibility());
        assertTrue(activity.interstitialHelper.isLoading());
        assertTrue(activity.exitDialogHelper.isLoading());
        // Three seconds lets both 500 ms loads answer, so neither helper is loading any more.
        idle(3);
        assertFalse(activity.interstitialHelper.isLoading());
        assertFalse(activity.exitDialogHelper.isLoading());
    }

    @Test
    public void launchAdShowsOnceOverTheActivity() {
        start();
        idle(3);
        // Exactly one dialog: the launch ad, with no resume ad on the first start.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertTrue(adText(ad).contains("YOUR_APP_OPEN_AD_UNIT_ID"));
        ad.findViewById(android.R.id.closeButton).performClick();
        idle(3);
        assertFalse(ad.isShowing());
        // Still one dialog three seconds after the close: the launch ad is not shown a second
        // time.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void noLaunchAdWhenNoAdsWasBought() {
        // Stored before start(), so the purchase is already saved when App is created; the test
        // then expects no dialog at all.
        RuntimeEnvironment.getApplication().getSharedPreferences("AdsPreferences", Context.MODE_PRIVATE)
                .edit().putBoolean("NoAdsAS", true).commit();
        start();
        idle(3);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void resumeAdShowsUnitOneElseUnitTwoAndTheUsedUnitLoadsAgain() {
        start();
        idle(3);
        // The launch ad is dismissed first, so that the latest dialog below is the resume ad.
        ShadowDialog.getLatestDialog().dismiss();
        App app = (App) RuntimeEnvironment.getApplication();

        // Stopping the only activity sends the process ON_STOP after ProcessLifecycleOwner's
        // delay, hence idle(1); restart then sends ON_START and App asks for a resume ad.
        controller.pause().stop();
        idle(1);
        controller.restart().resume();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        assertTrue(adText(first).contains("YOUR_RESUME_AD_UNIT_ID"));
        // Set before the dismiss, so the reload that follows fails and unit one is still empty at
        // the next return.
        AdRequest.noFill = true;
        first.dismiss();
        idle(1);
        assertFalse(app.appOpenManagerResume.isAdAvailable());

        controller.pause().stop();
        idle(1);
        controller.restart().resume();
        // With unit one empty, the second return shows unit two's ad in a new dialog.
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(adText(second).contains("YOUR_RESUME2_AD_UNIT_ID"));
        // Cleared before the dismiss, so unit two's reload succeeds, as the last assertion checks.
        AdRequest.noFill = false;
        second.dismiss();
        idle(1);
        assertTrue(app.appOpenManagerResume2.isAdAvailable());
    }

    @Test
    public void launchAdShowsOverTheActivityInFrontWhenAnEarlierOneIsDestroyed() {
        start();
        ActivityController<MainActivity> earlier = controller;
        // A second activity is started over the first, and the first is destroyed before the
        // launch ad's load answers. The ad must still appear, over the second. Reassigning
        // controller lets endProcess end the one still alive.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        earlier.pause().stop().destroy();
        idle(3);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertTrue(adText(ad).contains("YOUR_APP_OPEN_AD_UNIT_ID"));
    }

    @Test
    public void resumeAdsThatFailToShowAreDroppedAndLoadAgain() {
        start();
        idle(3);
        ShadowDialog.getLatestDialog().dismiss();
        App app = (App) RuntimeEnvironment.getApplication();
        controller.pause().stop().destroy();
        // No activity is left to show over, so both shows fail
        app.appOpenManagerResume.showAdIfAvailable();
        app.appOpenManagerResume2.showAdIfAvailable();
        // A failed show drops the ad at once, and one second later both units have loaded again.
        assertFalse(app.appOpenManagerResume.isAdAvailable());
        assertFalse(app.appOpenManagerResume2.isAdAvailable());
        idle(1);
        assertTrue(app.appOpenManagerResume.isAdAvailable());
        assertTrue(app.appOpenManagerResume2.isAdAvailable());
        // An activity again, for endProcess to end
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void nativeInterstitialShowsOnTheGamesCallAndTheNextLoadsAfterClose() {
        MainActivity activity = start();
        idle(1);
        View interstitial = activity.findViewById(R.id.native_fullscreen_interstitial);
        // The first call shows the loaded ad; a second call returns false while it is still up.
        assertTrue(activity.interstitialHelper.CallInterstitial(activity, "x"));
        assertEquals(View.VISIBLE, interstitial.getVisibility());
        assertFalse(activity.interstitialHelper.CallInterstitial(activity, "x"));
        // This click is what produces the OnNativeOpened entry in the log below.
        interstitial.findViewById(R.id.ad_call_to_action).performClick();
        interstitial.findViewById(R.id.ad_close).performClick();
        assertEquals(View.GONE, interstitial.getVisibility());
        // Closing starts the next load at once, from MainActivity's InterstitialClosed.
        assertTrue(activity.interstitialHelper.isLoading());
        idle(1);

        assertTrue(activity.interstitialHelper.CallInterstitial(activity, "x"));
        AdRequest.noFill = true;
        // Back closes the visible interstitial without opening the exit dialog or finishing. With
        // noFill on, the reload this close starts fails.
        activity.onBackPressed();
        assertEquals(View.GONE, interstitial.getVisibility());
        assertFalse(activity.isFinishing());
        idle(1);
        assertFalse(activity.interstitialHelper.isLoading());
        // Load, open, close, second load, second close, then the failed reload.
        assertEquals(List.of("OnNativeLoaded", "OnNativeOpened", "InterstitialClosed", "OnNativeLoaded",
                "InterstitialClosed", "OnNativeLoadedFailed"), heard());
    }

    @Test
    public void backShowsTheExitDialogAndItsExitControlLeaves() {
        MainActivity activity = start();
        idle(1);
        View exitDialog = activity.findViewById(R.id.native_exit_dialog);
        // Nothing else is up, so back shows the exit dialog.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, exitDialog.getVisibility());
        assertTrue(activity.exitDialogHelper.isShowed());
        // The second back is consumed by closing the dialog, without finishing.
        activity.onBackPressed();
        assertEquals(View.GONE, exitDialog.getVisibility());
        assertFalse(activity.isFinishing());
        // The exit helper is still loading after that close, so no dialog shows and the activity's
        // own back finishes it.
        activity.onBackPressed();
        assertTrue(activity.exitDialogHelper.isLoading());
        assertTrue(activity.isFinishing());

        idle(1);
        // Lets the same activity be used again to test the exit control.
        shadowOf(activity).resetIsFinishing();
        activity.onBackPressed();
        // The exit control finishes the activity directly, through AdMobNativeExitDialog's click
        // listener.
        exitDialog.findViewById(R.id.ad_exit).performClick();
        assertTrue(activity.isFinishing());
    }
}
