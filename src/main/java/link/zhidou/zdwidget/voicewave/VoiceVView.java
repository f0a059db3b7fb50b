/*
 * Each frame draws BARS rectangles centred vertically, with a fixed taper toward the ends and a
 * pulse taken from a sine of the shared phase. Drawing advances that phase and schedules the next
 * frame only while the view is shown.
 */
package link.zhidou.zdwidget.voicewave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A voice level indicator: a row of bars, highest in the middle, that pulse while the view is
 * shown.
 */
public class VoiceVView extends View {
    private static final int BARS = 7;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mPhase;

    public VoiceVView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF1E6FD9);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float slot = getWidth() / (float) BARS;
        float mid = getHeight() / 2f;
        for (int i = 0; i < BARS; i++) {
            // The taper is 1 at the centre index 3 and 1 - 3/7 ≈ 0.57 at indices 0 and 6.
            float shape = 1 - Math.abs(i - (BARS - 1) / 2f) / BARS;
            // The pulse factor stays between 0.6 and 1.0, and offsetting by i radians keeps
            // neighbouring bars out of step.
            float half = mid * shape * (0.6f + 0.4f * (float) Math.abs(Math.sin(mPhase + i)));
            // Each bar fills the middle half of its slot, with a slot/4 gap on each side.
            canvas.drawRect(i * slot + slot / 4, mid - half, (i + 1) * slot - slot / 4, mid + half, mPaint);
        }
        if (isShown()) {
            mPhase += 0.2f;
            postInvalidateOnAnimation();
        }
    }
}
