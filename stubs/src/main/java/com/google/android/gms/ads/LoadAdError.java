// Stand-in for the ads SDK (not served here, and an ad service is not rebuilt): why a load failed.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
