// Stand-in for Google Mobile Ads, which is not served here: no ad network is reached, every load
// answers "no fill" through the listener, posted on the main looper.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
