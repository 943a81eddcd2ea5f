// Stand-in for the StartApp SDK, which is not served here: no ad network is reached, every load
// answers "no fill" through the listener, posted on the main looper.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd implements Ad {

    public enum AdMode {
        AUTOMATIC
    }

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public static void disableAutoInterstitial() {
    }

    public void loadAd(AdMode adMode, final AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailedToReceiveAd(StartAppAd.this);
            }
        });
    }

    /** Nothing is ever loaded here. */
    public boolean isReady() {
        return false;
    }

    public boolean showAd(AdDisplayListener listener) {
        listener.adNotDisplayed(this);
        return false;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }
}
