/*
 * The exit dialog: the parent's full-screen native ad, plus an exit control that finishes the
 * activity and a showed flag.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.unity3d.player.R;

/**
 * The native ad of the exit dialog, with an exit control that leaves the app.
 */
public class AdMobNativeExitDialog extends AdMobNativeFullScreenInterstitial {

    /**
     * Set before the parent's show, so it already holds when onInterstitalShown runs. Every close
     * call clears it, even when the view was already hidden.
     */
    public boolean showed = false;

    public AdMobNativeExitDialog(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.native_exit);
        // The cast means this view must be inflated from an Activity context.
        findViewById(R.id.ad_exit).setOnClickListener(v -> ((Activity) context).finish());
    }

    @Override
    public void ShowInterstitial() {
        showed = true;
        super.ShowInterstitial();
    }

    @Override
    public void CloseInterstititial() {
        showed = false;
        super.CloseInterstititial();
    }
}
