// Stand-in for the Facebook Audience Network SDK, which is not served here: no ad network is
// reached, every load answers "no fill" through the listener, posted on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private InterstitialAdListener listener;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    /** Nothing is ever loaded here. */
    public boolean isAdLoaded() {
        return false;
    }

    /**
     * show never displays anything here; the SDK's show displays a loaded interstitial.
     */
    public boolean show() {
        return false;
    }

    public void destroy() {
        destroyed = true;
    }
}
