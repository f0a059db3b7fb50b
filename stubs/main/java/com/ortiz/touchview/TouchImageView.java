/*
 * Zooms the image by pinch between 1x and 4x about the fingers and passes single taps to
 * performClick; unlike TouchImageView, one finger cannot pan the zoomed image and double-tap does
 * not zoom.
 */
package com.ortiz.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for MikeOrtiz's TouchImageView (com.github.MikeOrtiz:TouchImageView, served only from
 * JitPack): an image view that zooms with a pinch and reports a single tap to its click listener.
 * Only what the callers use is here.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix mZoom = new Matrix();
    private float mScale = 1f;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mTapDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float next = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                float factor = next / mScale;
                mScale = next;
                if (getScaleType() != ScaleType.MATRIX) {
                    mZoom.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                mZoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mZoom);
                return true;
            }
        });
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mTapDetector.onTouchEvent(event);
        return true;
    }
}
