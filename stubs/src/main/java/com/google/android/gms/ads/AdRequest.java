// Stand-in for the ads SDK (not served here, and an ad service is not rebuilt): a request answers
// a load after a short delay on the main looper, as a network would.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NO_FILL = 3;
    /** Only a test's own call sets this: every load then answers no fill. */
    public static boolean noFill = false;

    /** Hands done null for an ad, or the LoadAdError that the load ends with. */
    public void answer(String adUnitId, Consumer<LoadAdError> done) {
        // Answers after a fixed 500 ms on the main looper, decided only by the unit id and noFill,
        // where the SDK asks an ad server.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                done.accept(new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Empty ad unit id"));
            } else if (noFill) {
                done.accept(new LoadAdError(ERROR_CODE_NO_FILL, "No fill for " + adUnitId));
            } else {
                done.accept(null);
            }
        }, 500);
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
