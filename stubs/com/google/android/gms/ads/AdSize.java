// Stand-in for Google Mobile Ads, which is not served here: no ad network is reached, every load
// answers "no fill" through the listener, posted on the main looper.
package com.google.android.gms.ads;

public enum AdSize {
    BANNER, LARGE_BANNER, FULL_BANNER, LEADERBOARD, MEDIUM_RECTANGLE, SMART_BANNER
}
