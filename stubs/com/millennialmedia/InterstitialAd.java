// Stand-in for the Millennial Media SDK, which is not served here: no ad network is reached, every
// request answers "no fill" through the listener, posted on the main looper.
package com.millennialmedia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private InterstitialListener listener;
    private boolean destroyed;

    private InterstitialAd() {
    }

    public static InterstitialAd createInstance(String placementId) throws MMException {
        return new InterstitialAd();
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void load(Context context, InterstitialAdMetadata interstitialAdMetadata) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onLoadFailed(InterstitialAd.this, new InterstitialErrorStatus());
                }
            }
        });
    }

    /** Nothing is ever loaded here. */
    public boolean isReady() {
        return false;
    }

    public boolean hasExpired() {
        return false;
    }

    public void show(Context context) throws MMException {
        throw new MMException("No ad is loaded");
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
    }

    public static class InterstitialErrorStatus {
    }

    public static class InterstitialAdMetadata {

        /**
         * The orientations are dropped because nothing is ever shown here, whereas the SDK keeps
         * them for showing the ad.
         */
        public InterstitialAdMetadata setSupportedOrientations(String orientations) {
            return this;
        }
    }

    public interface InterstitialListener {

        void onLoaded(InterstitialAd interstitialAd);

        void onLoadFailed(InterstitialAd interstitialAd, InterstitialErrorStatus errorStatus);

        void onShown(InterstitialAd interstitialAd);

        void onShowFailed(InterstitialAd interstitialAd, InterstitialErrorStatus errorStatus);

        void onClosed(InterstitialAd interstitialAd);

        void onClicked(InterstitialAd interstitialAd);

        void onAdLeftApplication(InterstitialAd interstitialAd);

        void onExpired(InterstitialAd interstitialAd);
    }
}
