/*
 * Pinch zoom scales the view itself, not its image matrix. A ScaleGestureDetector gets touch
 * events only while the view is enabled, and it multiplies each gesture's factor onto the current
 * scaleX. Scale X and Y always move together, and resetZoom undoes any zoom.
 */
package com.jalnenia.hdwallpapers.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with a pinch while it is enabled, between its own size and four times
 * that.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private ScaleGestureDetector mScaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // Multiplies onto the current scale and clamps the result to 1..4: for
                        // example, 3.0 times a factor of 1.5 gives 4.0.
                        float zoom = Math.max(1f, Math.min(MAX_ZOOM,
                                getScaleX() * detector.getScaleFactor()));
                        // The pivot follows the midpoint of the fingers, so the zoom centres where
                        // the pinch happens.
                        setPivotX(detector.getFocusX());
                        setPivotY(detector.getFocusY());
                        setScaleX(zoom);
                        setScaleY(zoom);
                        return true;
                    }
                });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        // While the view is enabled it consumes every event, so the rest of the gesture keeps
        // arriving here.
        return true;
    }

    /**
     * Back to the view's own size.
     */
    public void resetZoom() {
        setScaleX(1f);
        setScaleY(1f);
    }
}
