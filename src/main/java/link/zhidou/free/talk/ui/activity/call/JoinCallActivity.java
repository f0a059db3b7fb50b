/*
 * Joins a call by room number. The join button, or a subclass, passes text to join. join parses
 * the room number with parseRoomNo and checks the login and call quota. It then asks the backend
 * to join and opens a video or voice call screen with the room and RTC token that come back. The
 * call type comes from the intent extra and falls back to the type that startSelf last stored in
 * SPUtils, so a subclass opened without the extra reuses the last choice.
 */
package link.zhidou.free.talk.ui.activity.call;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import link.zhidou.app.base.SingleToast;
import link.zhidou.appdata.DataManager;
import link.zhidou.appdata.bean.DeviceLoginResp;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.BaseActivity;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.databinding.ActivityJoinCallBinding;
import link.zhidou.free.talk.utils.CallManager;
import link.zhidou.free.talk.utils.ConfigurationUtil;
import link.zhidou.video.call.utils.SPUtils;

/**
 * Joins someone's call: takes the room number (or the whole invitation text), asks the backend to
 * join that room and opens the call screen for it.
 */
public class JoinCallActivity extends BaseActivity<ActivityJoinCallBinding> implements View.OnClickListener {
    public static final String EXTRA_IS_VIDEO = "extra_is_video";
    /**
     * Set in initView and read when a join succeeds, to choose between VideoCallActivity and
     * CallRoomActivity.
     */
    protected boolean mIsVideo;

    /**
     * Opens the screen for a video or a voice call and remembers the call type.
     */
    public static void startSelf(Context context, boolean isVideo) {
        SPUtils.setVideoType(context, isVideo);
        context.startActivity(new Intent(context, JoinCallActivity.class).putExtra(EXTRA_IS_VIDEO, isVideo));
    }

    @Override
    public View getContentView() {
        mBinding = ActivityJoinCallBinding.inflate(getLayoutInflater());
        return mBinding.getRoot();
    }

    @Override
    public void initView() {
        // Without the extra, the call type last stored in SPUtils is used.
        mIsVideo = getIntent().getBooleanExtra(EXTRA_IS_VIDEO, SPUtils.isVideoType(this));
        mBinding.ivBack.setOnClickListener(this);
        mBinding.btJoin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mBinding.ivBack) {
            finish();
        } else if (v == mBinding.btJoin) {
            join(mBinding.edtRoomNo.getText().toString());
        }
    }

    /**
     * The room number alone, or the one that follows ConfigurationUtil.ROOM_ID in an invitation.
     */
    public static String parseRoomNo(String text) {
        // Null becomes an empty string, which join then ignores.
        String roomNo = text == null ? "" : text.trim();
        int i = roomNo.indexOf(ConfigurationUtil.ROOM_ID);
        if (i >= 0) {
            // Takes the text after ROOM_ID up to DOMAIN_NAME, trimmed; e.g. "Room ID:
            // 12345\nInvitation code: 678" gives "12345". Text without ROOM_ID is returned trimmed
            // but otherwise unchanged.
            roomNo = roomNo.substring(i + ConfigurationUtil.ROOM_ID.length());
            int end = roomNo.indexOf(ConfigurationUtil.DOMAIN_NAME);
            roomNo = (end >= 0 ? roomNo.substring(0, end) : roomNo).trim();
        }
        return roomNo;
    }

    /**
     * Needs the device logged in and call time; then joins the room and opens the call screen.
     */
    public void join(String text) {
        final String roomNo = parseRoomNo(text);
        if (TextUtils.isEmpty(roomNo)) {
            return;
        }
        DeviceLoginResp loginResp = MApp.getDeviceDelegate().getLoginResult("kb");
        // A stored login result for "kb" is not enough; the login must also have succeeded.
        if (loginResp == null || !MApp.getDeviceDelegate().isLoggedInSuccess("kb")) {
            SingleToast.show(this, R.string.common_device_not_logged_in);
            return;
        }
        // Stops before any backend request when CallManager reports too little call quota.
        if (!CallManager.getInstance().isQuotaEnough()) {
            SingleToast.show(this, R.string.recharge_please);
            return;
        }
        addDisposable(DataManager.from(MApp.get()).join(loginResp, roomNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                    log("join: " + bean);
                    if (mIsVideo) {
                        VideoCallActivity.startSelf(this, bean.getRoomNo(), bean.getRtcToken(), false);
                    } else {
                        CallRoomActivity.startSelf(this, bean.getRoomNo(), bean.getRtcToken(), false);
                    }
                    // The screen closes only after a successful join; on failure the error message
                    // is shown and the typed room number stays for another try.
                    finish();
                }, throwable -> {
                    log("join failed: " + throwable);
                    SingleToast.show(this, throwable.getMessage());
                }));
    }
}
