// Stand-in for the Millennial Media SDK, which is not served here: no ad network is reached, every
// request answers "no fill" through the listener, posted on the main looper.
package com.millennialmedia;

public class MMException extends Exception {

    public MMException(String message) {
        super(message);
    }
}
