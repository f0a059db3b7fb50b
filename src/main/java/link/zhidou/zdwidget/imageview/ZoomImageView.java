package link.zhidou.zdwidget.imageview;

import android.content.Context;
import android.util.AttributeSet;

import com.ortiz.touchview.TouchImageView;

/**
 * A zoomable image view that can be put back to its unzoomed, centred state.
 */
public class ZoomImageView extends TouchImageView {

    public ZoomImageView(Context context) {
        super(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the image whole and centred again.
     */
    public void reset() {
        setScaleType(ScaleType.FIT_CENTER);
    }
}
