// Stand-in for the AdColony SDK, which is not served here: no ad network is reached, so nothing
// is configured.
package com.adcolony.sdk;

import android.app.Activity;

public class AdColony {

    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        return false;
    }
}
