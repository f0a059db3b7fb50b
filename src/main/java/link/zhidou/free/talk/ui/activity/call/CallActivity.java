/*
 * Setup screen for starting a call: the user toggles video or voice and picks the local and remote
 * translation languages. The languages are read from PolicyManager under the left and right keys
 * and shown in two labels. Tapping either label opens LanguageSelectActivity for a result, and
 * both keys are written back before the labels refresh. The invite button opens VideoCallActivity
 * or CallRoomActivity, depending on the isVideo toggle, with CallManager's room number and RTC
 * token. Accept-callback toggling comes from BaseCallActivity.
 */
package link.zhidou.free.talk.ui.activity.call;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import link.zhidou.app.base.BaseApp;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.ui.activity.LanguageSelectActivity;
import link.zhidou.free.talk.utils.CallManager;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.PolicyManager;
import link.zhidou.video.call.databinding.CallsActivityCallBinding;
import link.zhidou.zdlibrary.net.NetworkState;

@SuppressLint("MissingPermission")
public class CallActivity extends BaseCallActivity implements View.OnClickListener, NetworkState.NetworkStateListener {
    private static final String PREF_KEY_VOICE_TRANS_LANG_LEFT = "PREF_KEY_VOICE_TRANS_LANG_LEFT"; // 我方语言
    private static final String PREF_KEY_VOICE_TRANS_LANG_RIGHT = "PREF_KEY_VOICE_TRANS_LANG_RIGHT"; // 对方语言
    /**
     * Sent with both language pickers and checked in onActivityResult to recognise their result.
     */
    private static final int REQUEST_CODE_LANGUAGE = 4081;

    private Context mContext;
    private CallsActivityCallBinding mBinding;
    private Language mLeftLang;
    private Language mRightLang;
    private int flag = -1;
    private boolean isClickAble = false;
    /**
     * Video is selected until the voice button is tapped; the two buttons' backgrounds are swapped
     * to match in onClick.
     */
    private boolean isVideo = true;

    private void initLangPrompt() {
        mLeftLang = PolicyManager.from(mContext).getCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_LEFT);
        mRightLang = PolicyManager.from(mContext).getCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_RIGHT, mLeftLang);
        mBinding.tvOurLanguage.setText(mLeftLang.resIdDesc);
        mBinding.tvTheOtherSide.setText(mRightLang.resIdDesc);
    }

    public static void startSelf(Context context) {
        context.startActivity(new Intent(context, CallActivity.class));
    }

    @Override
    public View getContentView() {
        // mBinding is assigned only here, and initData, initListener and initView all dereference
        // it, so they depend on this running first.
        mBinding = CallsActivityCallBinding.inflate(getLayoutInflater());
        return mBinding.getRoot();
    }

    @Override
    public void initData() {
        mBinding.top.tvTitle.setText(getResources().getString(R.string.calls_video_call));
        mBinding.top.ivSettings.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initListener() {
        mBinding.top.ivBack.setOnClickListener(this);
        mBinding.top.ivSettings.setOnClickListener(this);
        mBinding.btInvite.setOnClickListener(this);
        mBinding.tvRoomNumberAdded.setOnClickListener(this);
        mBinding.btVideo.setOnClickListener(this);
        mBinding.btVoice.setOnClickListener(this);
        mBinding.llOurLanguage.setOnClickListener(this);
        mBinding.llTheOtherSide.setOnClickListener(this);
    }

    @Override
    public void initView() {
        // Must be set before initLangPrompt, which uses mContext. onActivityResult also relies on
        // it having been set here.
        mContext = BaseApp.getContext();
        initLangPrompt();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three checks must pass: a cancelled picker or a missing Intent leaves the stored
        // languages unchanged.
        if(requestCode == REQUEST_CODE_LANGUAGE && resultCode == RESULT_OK && data != null)
        {
            // Both sides are overwritten from the result whichever label opened the picker, then
            // initLangPrompt re-reads them so the labels match what was stored.
            PolicyManager.from(mContext).setCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_LEFT, (Language) data.getSerializableExtra("EXTRA_FROM_LANGUAGE"));
            PolicyManager.from(mContext).setCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_RIGHT, (Language) data.getSerializableExtra("EXTRA_TO_LANGUAGE"));
            initLangPrompt();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mBinding.btInvite) {
            if (isVideo){
                // The last argument is true on this calling screen; InvitationCallActivity passes
                // false when joining through an invitation.
                VideoCallActivity.startSelf(this, CallManager.getInstance().getRoomNo(), CallManager.getInstance().getRtcToken(), true);
            }else{
                CallRoomActivity.startSelf(this, CallManager.getInstance().getRoomNo(), CallManager.getInstance().getRtcToken(), true);
            }
        }else if (view == mBinding.tvRoomNumberAdded) {
            // The room-number label opens RtmTestActivity.
            RtmTestActivity.startSelf(this);
        }else if (view == mBinding.top.ivSettings) {
            // 设置按钮不响应
        }else if (view == mBinding.btVideo) {/* 视频选中状态 */
            mBinding.btVideo.setBackgroundResource(R.mipmap.icon_call_on);
            mBinding.btVoice.setBackgroundResource(R.mipmap.icon_call_off);
            isVideo = true;
        }else if (view == mBinding.btVoice) {/* 音频选中状态 */
            mBinding.btVideo.setBackgroundResource(R.mipmap.icon_call_off);
            mBinding.btVoice.setBackgroundResource(R.mipmap.icon_call_on);
            isVideo = false;
        }else if(view == mBinding.top.ivBack) {
            finish();
        } else if (view == mBinding.llOurLanguage) {
            ArrayList<Language> supportedVoiceTransLanguages = PolicyManager.from(mContext).getSupportedVoiceTransLanguages();
            // Side index 0 marks the local language; the same supported list is passed for both
            // sides.
            LanguageSelectActivity.startForResult(this, REQUEST_CODE_LANGUAGE, 0, mLeftLang, mRightLang, supportedVoiceTransLanguages, supportedVoiceTransLanguages);
        } else if (view == mBinding.llTheOtherSide) {
            ArrayList<Language> supportedVoiceTransLanguages = PolicyManager.from(mContext).getSupportedVoiceTransLanguages();
            // Side index 1 marks the other side's language.
            LanguageSelectActivity.startForResult(this, REQUEST_CODE_LANGUAGE, 1, mLeftLang, mRightLang, supportedVoiceTransLanguages, supportedVoiceTransLanguages);
        }
    }

    /**
     * Network changes are ignored here.
     */
    @Override
    public void onNetworkStateChanged(boolean isConnectedAvailable, boolean isWiFiConnected) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Only delegates, so BaseCallActivity still turns the accept callback back on.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

}
