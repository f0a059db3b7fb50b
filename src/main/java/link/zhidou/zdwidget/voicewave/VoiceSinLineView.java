/*
 * startAnim and stopAnim toggle mRunning and request a redraw. Each onDraw rebuilds the path point
 * by point across the width, with an amplitude of 0 when stopped. While running, onDraw advances
 * the phase and schedules the next frame, so the loop ends on the first draw after stopAnim.
 */
package link.zhidou.zdwidget.voicewave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A "listening" indicator: a sine line that moves along while started and lies flat when stopped.
 */
public class VoiceSinLineView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private boolean mRunning;
    private float mPhase;

    public VoiceSinLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mPaint.setColor(0xFF1E6FD9);
    }

    /**
     * Starts moving the line.
     */
    public void startAnim() {
        mRunning = true;
        invalidate();
    }

    /**
     * Stops the line and flattens it.
     */
    public void stopAnim() {
        mRunning = false;
        // Resetting the phase makes the next start begin from the same wave shape.
        mPhase = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        float mid = getHeight() / 2f;
        // 0.8 keeps the crests inside the view: a height of 100 gives a mid of 50 and an amplitude
        // of 40, so the line runs between 10 and 90.
        float amplitude = mRunning ? mid * 0.8f : 0;
        mPath.reset();
        mPath.moveTo(0, mid);
        for (int x = 1; x <= w; x++) {
            // This draws two full sine periods across the width; Math.max(w, 1) avoids a division
            // by zero, and with w of 0 the loop does not run.
            mPath.lineTo(x, mid + amplitude * (float) Math.sin(2 * Math.PI * 2 * x / Math.max(w, 1) + mPhase));
        }
        canvas.drawPath(mPath, mPaint);
        if (mRunning) {
            // Shifts the wave by 0.3 radians per frame, which makes it appear to travel.
            mPhase += 0.3f;
            postInvalidateOnAnimation();
        }
    }
}
