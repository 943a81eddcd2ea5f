// Stand-in for the Facebook Audience Network SDK, which is not served here: no ad network is
// reached, every load answers "no fill" through the listener, posted on the main looper.
package com.facebook.ads;

public interface Ad {
}
