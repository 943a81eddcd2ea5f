// Stand-in for Google Mobile Ads, which is not served here: no ad network is reached, every load
// answers "no fill" through the listener, posted on the main looper.
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
