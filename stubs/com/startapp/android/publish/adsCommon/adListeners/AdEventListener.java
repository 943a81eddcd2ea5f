// Stand-in for the StartApp SDK, which is not served here: no ad network is reached, every load
// answers "no fill" through the listener, posted on the main looper.
package com.startapp.android.publish.adsCommon.adListeners;

import com.startapp.android.publish.adsCommon.Ad;

public interface AdEventListener {

    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
