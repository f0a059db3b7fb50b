/*
 * Draws one horizontal line whose height is taken from the clock and keeps redrawing it while the
 * view is shown.
 */
package link.zhidou.zdwidget.scanview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A scanning line that sweeps top to bottom, again and again, while the view is shown.
 */
public class ImageScanVerticalView extends View {
    private static final long SWEEP_MILLIS = 2000;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImageScanVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.rgb(0x2F, 0x80, 0xED));
        mPaint.setStrokeWidth(6f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At 500 ms into the 2000 ms cycle on a view 400 px tall, y = 400*500/2000 = 100; at the
        // end of the cycle it wraps back to the top.
        float y = getHeight() * (SystemClock.uptimeMillis() % SWEEP_MILLIS) / (float) SWEEP_MILLIS;
        canvas.drawLine(0, y, getWidth(), y, mPaint);
        // A new frame is scheduled only while the view is shown, so a hidden view stops redrawing
        // until it is drawn again.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
