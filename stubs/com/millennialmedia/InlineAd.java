// Stand-in for the Millennial Media SDK, which is not served here: no ad network is reached, every
// request answers "no fill" through the listener, posted on the main looper.
package com.millennialmedia;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class InlineAd {

    private InlineListener listener;
    private boolean destroyed;

    private InlineAd() {
    }

    public static InlineAd createInstance(String placementId, ViewGroup adContainer)
            throws MMException {
        return new InlineAd();
    }

    public void setListener(InlineListener listener) {
        this.listener = listener;
    }

    /**
     * The interval is ignored and no request is ever repeated, whereas the SDK asks for a new ad
     * at that interval.
     */
    public void setRefreshInterval(int refreshInterval) {
    }

    public void request(InlineAdMetadata inlineAdMetadata) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onRequestFailed(InlineAd.this, new InlineErrorStatus());
                }
            }
        });
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
    }

    public enum AdSize {
        BANNER, FULL_BANNER, LEADERBOARD
    }

    public static class InlineErrorStatus {
    }

    public static class InlineAdMetadata {

        public InlineAdMetadata setAdSize(AdSize adSize) {
            return this;
        }
    }

    public interface InlineListener {

        void onRequestSucceeded(InlineAd inlineAd);

        void onRequestFailed(InlineAd inlineAd, InlineErrorStatus errorStatus);

        void onClicked(InlineAd inlineAd);

        void onResize(InlineAd inlineAd, int width, int height);

        void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize);

        void onExpanded(InlineAd inlineAd);

        void onCollapsed(InlineAd inlineAd);

        void onAdLeftApplication(InlineAd inlineAd);
    }
}
