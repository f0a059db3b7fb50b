/*
 * Base for call screens: while one is visible, CallManager's accept callback is turned off in
 * onStart and back on in onStop. It also offers helpers that build a small JSON message and
 * publish it, without waiting, to the RTM channel named by roomNo through the shared RtmClient
 * that CallManager holds. Each message is told apart by its "type" field: "callback" with isVideo,
 * a status chosen by the caller, "language" with a language code, or CALL_NORMAL with source and
 * translated text. Every publish logs its outcome. Only a failed translation publish also starts a
 * fresh RTM login.
 */
package link.zhidou.free.talk.ui.activity.call;

import android.os.Bundle;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.PublishOptions;
import io.agora.rtm.ResultCallback;

import link.zhidou.app.base.BaseApp;
import link.zhidou.app.base.SingleToast;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.utils.CallManager;
import link.zhidou.free.talk.utils.ConfigurationUtil;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.PolicyManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCallActivity extends BaseRtmActivity {

    private static final String TAG = "BaseCallActivity";
    /**
     * Key for the local side's language in PolicyManager. The subclasses declare their own copies
     * of these key strings, so the texts must stay identical for both sides to read the same
     * stored value.
     */
    private static final String PREF_KEY_VOICE_TRANS_LANG_LEFT = "PREF_KEY_VOICE_TRANS_LANG_LEFT"; // 我方语言
    private static final String PREF_KEY_VOICE_TRANS_LANG_RIGHT = "PREF_KEY_VOICE_TRANS_LANG_RIGHT"; // 对方语言
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Turned off for as long as this screen is started; onStop below turns it back on, so the
        // two calls always come in pairs.
        CallManager.getInstance().disableAcceptCallback();
    }

    @Override
    public void onStop() {
        super.onStop();
        CallManager.getInstance().enableAcceptCallback();
    }

    /**
     * Publishes {"type":"callback","isVideo":...} to the room's channel.
     */
    public void sendChannelCallbackMsg(String roomNo,boolean isVideo) {
        PublishOptions option = new PublishOptions();
        // 设置 custom type
        option.setCustomType("");
        Language otherLanguage = PolicyManager.from(MApp.get()).getCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_RIGHT);
        // 频道消息：这里是 json 数据
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", "callback");
            jsonObj.put("isVideo", isVideo);
        } catch (JSONException e) {
            // A JSONException is rethrown unchecked, so it reaches the caller and nothing is
            // published.
            throw new RuntimeException(e);
        }
        // publish is asynchronous and this method returns at once. The result only comes back
        // through the callback, and a failure is logged without a retry.
        CallManager.getInstance().getRtmClient().publish(roomNo, jsonObj.toString(), option, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // 消息发送成功
                log("publish--onSuccess:" + jsonObj.toString());
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                // 消息发送失败
                log("publish--onFailure:" + errorInfo);
            }
        });
    }

    /**
     * The status text itself becomes the "type" field, so a status "x" is sent as {"type":"x"} and
     * the receiver branches on whatever the caller passed.
     */
    public void sendChannelEndMsg(String roomNo,String status) {
        log("频道（房间）号：" + roomNo);
        PublishOptions option = new PublishOptions();
        // 设置 custom type
        option.setCustomType("");
        // 频道消息：这里是 json 数据
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", status);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        CallManager.getInstance().getRtmClient().publish(roomNo, jsonObj.toString(), option, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // 消息发送成功
                log("publish--onSuccess:" + jsonObj.toString());
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                // 消息发送失败
                log("publish--onFailure:" + errorInfo);
            }
        });
    }

    /**
     * Sends the local side's language, read under the left key.
     */
    public void sendChannelMsg(String roomNo) {
        PublishOptions option = new PublishOptions();
        // 设置 custom type
        option.setCustomType("");
        Language myLanguage = PolicyManager.from(MApp.get()).getCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_LEFT);
        // 频道消息：这里是 json 数据
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", "language");
            // myLanguage must be non-null because name() is called directly. Underscores become
            // hyphens, so a name like en_US is sent as "en-US".
            jsonObj.put("languageCode", myLanguage.name().replace("_", "-"));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        CallManager.getInstance().getRtmClient().publish(roomNo, jsonObj.toString(), option, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // 消息发送成功
                log("publish--onSuccess:" + jsonObj.toString());
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                // 消息发送失败
                log("publish--onFailure:" + errorInfo);
            }
        });
    }

    /**
     * Sends the other side's language, read under the right key, in the same "language" message
     * shape.
     */
    public void sendChannelMsgToB(String roomNo) {
        PublishOptions option = new PublishOptions();
        // 设置 custom type
        option.setCustomType("");
        Language otherLanguage = PolicyManager.from(MApp.get()).getCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_RIGHT);
        // 频道消息：这里是 json 数据
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", "language");
            // The name is sent as it is, with underscores kept, unlike sendChannelMsg, which swaps
            // them for hyphens.
            jsonObj.put("languageCode", otherLanguage.name());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        CallManager.getInstance().getRtmClient().publish(roomNo, jsonObj.toString(), option, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // 消息发送成功
                log("publish--onSuccess:" + jsonObj.toString());
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                // 消息发送失败
                log("publish--onFailure:" + errorInfo);
            }
        });
    }

    public void sendChannelTranslateMsg(String roomNo, String originStr, String translatedStr, boolean isFinal) {
        log("频道（房间）号：" + roomNo);
        PublishOptions option = new PublishOptions();
        // 设置 custom type
        option.setCustomType("");
        // 频道消息：这里是 json 数据
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", ConfigurationUtil.CALL_NORMAL);
            jsonObj.put("text", originStr);
            jsonObj.put("translate", translatedStr);
            // isFinal goes out as the string "1" or "0", not as a JSON boolean, so receivers must
            // compare strings.
            jsonObj.put("isFinal", isFinal?"1":"0");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        CallManager.getInstance().getRtmClient().publish(roomNo, jsonObj.toString(), option, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // 消息发送成功
                log("publish--onSuccess:" + jsonObj.toString());
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                // 消息发送失败
                log("publish--onFailure:" + errorInfo);

                // 登录 RTM 系统
                CallManager.getInstance().getRtmClient().login(CallManager.getInstance().getRtmToken(), new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void responseInfo) {
                        log("Successfully log in the RTM server!\n");
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        log("Fail log in the RTM server!\n");
                    }
                });
            }
        });
    }

    /**
     * Can be called from any thread. runOnUiThread runs the toast on the UI thread, straight away
     * if already there, otherwise posted, using the application context.
     */
    public void showToast(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SingleToast.show(BaseApp.getContext(),msg);
            }
        });
    }

}
