/*
 * Shows the device translation in a window drawn over other apps. Callers update it through
 * chained setters: setConnected, setTransResult and setTransEnabled store state and call refresh,
 * which rebuilds the one text view, while setMicPressed and setTtsEnabled only change the mic
 * icon. addToWindow and removeFromWindow attach and detach the view through the WindowManager, and
 * the mIsAdded flag makes repeated calls do nothing.
 */
package link.zhidou.free.talk.ble;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import link.zhidou.free.talk.R;
import link.zhidou.free.talk.beans.TransResultBean;

/**
 * A small window over other apps showing the device translation: the microphone while the device
 * key is held, the last result (the translation under the original text when translation is on),
 * or that the device is not connected.
 */
public class DeviceTransFloatWindow extends FrameLayout {
    private final WindowManager mWm;
    private final ImageView mIvMic;
    private final TextView mTvResult;
    /**
     * The class keeps its own record of attachment, because WindowManager throws if a view is
     * added twice or removed while not attached, so both methods check this flag first.
     */
    private boolean mIsAdded;
    private boolean mTransEnabled = true;
    /**
     * Starts false, so a new window reads not connected until setConnected(true) is called.
     */
    private boolean mConnected;
    private TransResultBean mTransResult;

    public DeviceTransFloatWindow(@NonNull Context context) {
        super(context);
        mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.view_device_trans_float, this, true);
        mIvMic = findViewById(R.id.ivFloatMic);
        mTvResult = findViewById(R.id.tvFloatResult);
        // With mConnected still false, this first refresh shows the not connected text.
        refresh();
    }

    public DeviceTransFloatWindow setTransEnabled(boolean enabled) {
        mTransEnabled = enabled;
        refresh();
        return this;
    }

    public DeviceTransFloatWindow setTtsEnabled(boolean enabled) {
        // Only sets the icon's activated state; the text is not refreshed.
        mIvMic.setActivated(enabled);
        return this;
    }

    public boolean isAdded() {
        return mIsAdded;
    }

    public DeviceTransFloatWindow setMicPressed(boolean pressed) {
        // GONE rather than INVISIBLE, so the icon takes no space while the key is up.
        mIvMic.setVisibility(pressed ? VISIBLE : GONE);
        return this;
    }

    /**
     * Null clears the result.
     */
    public DeviceTransFloatWindow setTransResult(TransResultBean result) {
        mTransResult = result;
        refresh();
        return this;
    }

    public DeviceTransFloatWindow setConnected(boolean connected) {
        mConnected = connected;
        refresh();
        return this;
    }

    /**
     * Shows the window at the top of the screen; does nothing while shown.
     */
    public void addToWindow() {
        if (mIsAdded) {
            return;
        }
        mIsAdded = true;
        // The window is full width and as tall as its content. The type is
        // TYPE_APPLICATION_OVERLAY from Android O and TYPE_PHONE before it; the window is not
        // focusable and not touch modal, so keys and touches outside it go to the app beneath.
        WindowManager.LayoutParams wp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888);
        wp.gravity = Gravity.TOP | Gravity.START;
        mWm.addView(this, wp);
    }

    public void removeFromWindow() {
        if (!mIsAdded) {
            return;
        }
        mIsAdded = false;
        mWm.removeView(this);
    }

    private void refresh() {
        // The checks run in order, so disconnection hides any stored result. For example, when
        // connected with origText hello and transText hola and translation on, two lines show,
        // hello then hola; with translation off or transText empty, only hello shows.
        if (!mConnected) {
            mTvResult.setText(R.string.device_not_connected);
        } else if (mTransResult == null) {
            mTvResult.setText(R.string.common_none);
        } else if (mTransEnabled && !TextUtils.isEmpty(mTransResult.transText)) {
            mTvResult.setText(mTransResult.origText + "\n" + mTransResult.transText);
        } else {
            mTvResult.setText(mTransResult.origText);
        }
    }
}
