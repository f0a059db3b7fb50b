/*
 * Stand-in for SimpleCropView's com.isseiaoki.simplecropview.CropImageView (the library is not
 * served by Maven Central): an ImageView with a crop frame. The frame covers the whole image until
 * the user drags a new one; cropAsync cuts the frame out of the bitmap on a worker thread.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;

public class CropImageView extends ImageView {
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Rect mFrame = new Rect();
    private float mDownX, mDownY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(4f);
        mFramePaint.setColor(Color.WHITE);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mFrame == null) {
            return;
        }
        Bitmap b = getBitmap();
        mFrame.set(0, 0, b == null ? 0 : b.getWidth(), b == null ? 0 : b.getHeight());
    }

    /**
     * Each drag replaces the frame with the rectangle from the press point to the finger, mapped
     * into bitmap pixels and clipped to the bitmap; SimpleCropView instead moves the frame when
     * dragged inside it and resizes it at its corners.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getBitmap() == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
            Matrix inverse = new Matrix();
            getImageMatrix().invert(inverse);
            float[] pts = {mDownX - getPaddingLeft(), mDownY - getPaddingTop(), event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
            inverse.mapPoints(pts);
            RectF r = new RectF(Math.min(pts[0], pts[2]), Math.min(pts[1], pts[3]), Math.max(pts[0], pts[2]), Math.max(pts[1], pts[3]));
            Rect frame = new Rect((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
            if (frame.intersect(0, 0, getBitmap().getWidth(), getBitmap().getHeight()) && frame.width() > 8 && frame.height() > 8) {
                mFrame.set(frame);
                invalidate();
            }
        }
        return true;
    }

    /**
     * Only a white outline is drawn; SimpleCropView also dims the area outside the frame and draws
     * handles.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getBitmap() == null) {
            return;
        }
        RectF r = new RectF(mFrame);
        getImageMatrix().mapRect(r);
        r.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(r, mFramePaint);
    }

    /**
     * Cuts the crop frame out of the shown bitmap off the main thread; the callback runs on the
     * main thread.
     */
    public void cropAsync(final CropCallback callback) {
        final Bitmap source = getBitmap();
        final Rect frame = new Rect(mFrame);
        new Thread(() -> {
            try {
                if (source == null || source.isRecycled()) {
                    throw new IllegalStateException("no image to crop");
                }
                Bitmap cropped = Bitmap.createBitmap(source, frame.left, frame.top, frame.width(), frame.height());
                mMainHandler.post(() -> callback.onSuccess(cropped));
            } catch (Throwable e) {
                mMainHandler.post(() -> callback.onError(e));
            }
        }, "CropImageView").start();
    }

    private Bitmap getBitmap() {
        Drawable d = getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }
}
