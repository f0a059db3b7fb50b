package link.zhidou.zdwidget.textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text with an image beside it, given as the text view's compound drawables.
 */
public class ImageTextView extends AppCompatTextView {

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
