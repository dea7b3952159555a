// Stand-in for the ads SDK (not served here, and an ad service is not rebuilt): an app-open ad
// shown as a plain full-screen dialog over the activity.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_LANDSCAPE = 2;

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }

    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;

    private AppOpenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            AppOpenAdLoadCallback loadCallback) {
        request.answer(adUnitId, error -> {
            if (error == null) {
                loadCallback.onAdLoaded(new AppOpenAd(adUnitId));
            } else {
                loadCallback.onAdFailedToLoad(error);
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        if (activity == null) {
            fullScreenContentCallback.onAdFailedToShowFullScreenContent(
                    new AdError(0, "No activity to show the ad over"));
            return;
        }
        // Shows a plain Dialog over the passed activity, holding the unit id and a Close button,
        // where the SDK opens its own full-screen ad activity. Dismissing this dialog is what
        // reports the ad dismissed.
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView text = new TextView(activity);
        text.setText("Ad (" + adUnitId + ")");
        text.setId(android.R.id.message);
        text.setTextColor(Color.WHITE);
        Button close = new Button(activity);
        close.setId(android.R.id.closeButton);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        layout.addView(text);
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setOnDismissListener(d -> fullScreenContentCallback.onAdDismissedFullScreenContent());
        dialog.show();
        fullScreenContentCallback.onAdShowedFullScreenContent();
    }
}
