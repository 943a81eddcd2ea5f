// Stand-in for the StartApp SDK, which is not served here: no ad network is reached, every load
// answers "no fill" through the listener, posted on the main looper.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {

    /**
     * Both arguments are ignored, whereas the SDK starts up with the app id and the return-ads
     * flag.
     */
    public static void init(Context context, String appId, boolean returnAdsEnabled) {
    }
}
