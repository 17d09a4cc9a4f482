/*
 * Every touch goes to a ScaleGestureDetector and a GestureDetector. A pinch scales a shared Matrix
 * around the fingers, a scroll moves it while zoomed in, a double tap returns to the fitted
 * picture, and a confirmed single tap calls the tap listener. The scale field holds the total zoom
 * relative to the fitted picture and decides when MATRIX mode is in use; reset puts both back.
 * After each event the moving listener gets startDrag while the view is zoomed or touched with
 * several fingers, and stopDrag when the gesture ends.
 */
package com.lorlano.smallstore.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with two fingers, pans while zoomed, returns to fit on a double tap and
 * reports a single tap. While zoomed it tells its moving listener (the pager) to leave the
 * gesture to the image.
 */
public class ScareImageView extends ImageView {

    /**
     * This caps the total zoom relative to the fitted picture, not the size of each pinch step.
     */
    private static final float MAX_SCALE = 4f;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private Matrix matrix = new Matrix();
    /**
     * A scale of 1 means FIT_CENTER is showing and the matrix isn't in use.
     */
    private float scale = 1f;
    private OnMovingListener onMovingListener;
    private OnSingleTapListener onSingleTapListener;

    public ScareImageView(Context context) {
        this(context, null);
    }

    public ScareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is what lets the detector go on to report scrolls, taps
                // and double taps for the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onSingleTapListener != null) {
                    onSingleTapListener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                reset();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At the fitted scale a scroll leaves the picture where it is.
                if (scale > 1f) {
                    matrix.postTranslate(-distanceX, -distanceY);
                    setImageMatrix(matrix);
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (getDrawable() == null) {
                    return false;
                }
                if (scale == 1f) {
                    // Start from the fitted picture the view shows now.
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // Each step is clamped so that the total scale stays between 1 and MAX_SCALE. At
                // scale 3, a factor of 2 becomes 4/3 (total 4); at scale 1.2, a factor of 0.5
                // becomes 1/1.2 (total 1).
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                // Reaching 1 hands the view back to FIT_CENTER, which re-centres the picture and
                // drops any pan.
                if (scale <= 1f) {
                    reset();
                }
                return true;
            }
        });
    }

    private void reset() {
        scale = 1f;
        matrix.reset();
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors get every event so that each keeps a consistent view of the gesture, and
        // the pinch is handled before the tap and scroll detector.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (onMovingListener != null) {
            int action = event.getActionMasked();
            // Up or cancel is checked first, so lifting the finger always calls stopDrag, even
            // while zoomed.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                onMovingListener.stopDrag();
            } else if (scale > 1f || event.getPointerCount() > 1) {
                onMovingListener.startDrag();
            }
        }
        // All touches are consumed so that this view keeps receiving the rest of each gesture.
        return true;
    }

    public void setOnMovingListener(OnMovingListener listener) {
        this.onMovingListener = listener;
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        this.onSingleTapListener = listener;
    }

    public interface OnMovingListener {
        void startDrag();

        void stopDrag();
    }

    public interface OnSingleTapListener {
        void onSingleTap();
    }
}
