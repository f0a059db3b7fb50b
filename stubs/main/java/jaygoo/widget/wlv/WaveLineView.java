/*
 * Stand-in for jaygoo's WaveLineView (jaygoo.widget.wlv.WaveLineView, served by JitPack only): a
 * line that waves while the animation runs, its height following the last volume given.
 */
package jaygoo.widget.wlv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WaveLineView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private boolean mRunning;
    private boolean mPaused;
    private int mVolume = 10;
    private float mPhase;

    public WaveLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3f);
        mPaint.setColor(Color.rgb(0x2F, 0x80, 0xED));
    }

    /**
     * Starts the wave.
     */
    public void startAnim() {
        mRunning = true;
        invalidate();
    }

    /**
     * Stops the wave and flattens the line.
     */
    public void stopAnim() {
        mRunning = false;
        invalidate();
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Sets the loudness, 0..100, that the wave height follows.
     */
    public void setVolume(int volume) {
        mVolume = Math.max(0, Math.min(100, volume));
    }

    public void onResume() {
        mPaused = false;
        invalidate();
    }

    public void onPause() {
        mPaused = true;
    }

    public void release() {
        mRunning = false;
        mPaused = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        float mid = getHeight() / 2f;
        float amp = mRunning ? mid * Math.max(mVolume, 5) / 100f : 0f;
        mPath.reset();
        mPath.moveTo(0, mid);
        for (int x = 0; x <= w; x += 4) {
            mPath.lineTo(x, mid + amp * (float) Math.sin(x / 40f + mPhase));
        }
        canvas.drawPath(mPath, mPaint);
        if (mRunning && !mPaused) {
            mPhase += 0.3f;
            postInvalidateOnAnimation();
        }
    }
}
