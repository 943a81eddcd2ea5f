// Stand-in for the StartApp SDK, which is not served here: no ad network is reached, every load
// answers "no fill" through the listener, posted on the main looper.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** A banner starts loading when it is made, as the real one does. */
public class Banner extends View {

    public Banner(Context context, final BannerListener listener) {
        super(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailedToReceiveAd(Banner.this);
            }
        });
    }

    public void showBanner() {
        setVisibility(VISIBLE);
    }

    public void hideBanner() {
        setVisibility(GONE);
    }

    /** No ad is ever shown, so the view takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
