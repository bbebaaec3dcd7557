/*
 * Unlike the AppBrain SDK, preload fetches nothing and always posts NO_FILL to the listener, and
 * show always returns false.
 */
package com.appbrain;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the AppBrain SDK's interstitial, which is not served here. No ad service is
 * reached: every preload answers "no fill" through the listener, on the main thread.
 */
public class InterstitialBuilder {
    private InterstitialListener listener;

    public static InterstitialBuilder create() {
        return new InterstitialBuilder();
    }

    public InterstitialBuilder setListener(InterstitialListener listener) {
        this.listener = listener;
        return this;
    }

    public InterstitialBuilder preload(Context context) {
        Log.i("AdStandIn", "AppBrain interstitial load");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdFailedToLoad(InterstitialListener.InterstitialError.NO_FILL);
        });
        return this;
    }

    public boolean show(Context context) {
        return false;
    }
}
