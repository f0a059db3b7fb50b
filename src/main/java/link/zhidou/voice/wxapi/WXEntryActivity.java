/*
 * Receives results that the WeChat SDK sends back to the app and turns them into broadcasts that
 * only this app's package receives. onCreate builds an IWXAPI from the app id stored under the
 * "wxid" preference. That call and onNewIntent both pass the incoming intent to handleIntent,
 * which calls onReq or onResp. onResp sorts responses by type: payment responses go out on the
 * zdpay ACTION_PAY_RESULT action with EXTRA_PAY_TYPE 1, and auth responses go out on the zdlogin
 * ACTION_LOGIN_RESULT action with EXTRA_LOGIN_TYPE "WEIXIN". Every branch that sends a broadcast
 * then finishes the activity.
 */
package link.zhidou.voice.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import link.zhidou.app.base.SingleToast;
import link.zhidou.wxlogin.WeiChatLogin;
import link.zhidou.zdlibrary.log.IDefaultLogTool;
import link.zhidou.zdlibrary.pref.SPUtils;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler, IDefaultLogTool {
    /**
     * Set only in onCreate, and onNewIntent uses it, so the activity must be created before a new
     * intent arrives.
     */
    private IWXAPI api;

    @Override
    public String getLogTag() {
        return "WXPayEntryActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, SPUtils.getString(this, "wxid", ""));
        api.handleIntent(this.getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the newest response
        // rather than the one that first created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are only logged, and the activity stays open.
        log("onReq, req = " + req);
    }

    @Override
    public void onResp(BaseResp resp) {
        int errCode = resp.errCode;
        int type = resp.getType();
        log("onResp type=" + type + ", code=" + errCode);
        // The three payment branches differ only by errCode: 0 reports success, -1 reports
        // failure, and -2 reports failure with EXTRA_CANCELED and a toast. A payment response with
        // any other code matches no branch, so nothing is broadcast.
        if (type == ConstantsAPI.COMMAND_PAY_BY_WX && errCode == 0) {
            log("pay success");
            Intent intent = new Intent("link.zhidou.zdpay.ACTION_PAY_RESULT");
            intent.putExtra("EXTRA_PAY_TYPE", 1);
            intent.putExtra("EXTRA_PAY_RESULT", true);
            // Limiting the broadcast to this package means receivers in other apps never get the
            // result.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            finish();
        } else if (type == ConstantsAPI.COMMAND_PAY_BY_WX && errCode == -1) {
            Intent intent = new Intent("link.zhidou.zdpay.ACTION_PAY_RESULT");
            intent.putExtra("EXTRA_PAY_TYPE", 1);
            intent.putExtra("EXTRA_PAY_RESULT", false);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            finish();
        } else if (type == ConstantsAPI.COMMAND_PAY_BY_WX && errCode == -2) {
            SingleToast.show(this, "canceled!");
            Intent intent = new Intent("link.zhidou.zdpay.ACTION_PAY_RESULT");
            intent.putExtra("EXTRA_PAY_TYPE", 1);
            intent.putExtra("EXTRA_PAY_RESULT", false);
            intent.putExtra("EXTRA_CANCELED", true);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            finish();


        } else if (type == ConstantsAPI.COMMAND_SENDAUTH) {
            // The state saved when login started is checked only if one was stored. A mismatch,
            // compared ignoring case, is reported as code -10 with "state miss matched", and the
            // response's own errCode is then skipped.
            String origState = SPUtils.getString(getApplicationContext(), WeiChatLogin.PREF_WX_LOGIN_STATE, "");
            if (!TextUtils.isEmpty(origState)) {
                String curState = ((SendAuth.Resp) resp).state;
                if (!origState.equalsIgnoreCase(curState)) {
                    log("login state not matched! origState=" + origState + ", curState=" + curState);
                    Intent intent = new Intent("link.zhidou.zdlogin.ACTION_LOGIN_RESULT");
                    intent.putExtra("EXTRA_LOGIN_TYPE", "WEIXIN");
                    intent.putExtra("EXTRA_LOGIN_CODE", -10);
                    intent.putExtra("EXTRA_LOGIN_ERROR_MSG", "state miss matched");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    finish();
                    return;
                }
            }
            
            // Only on success does the auth code from the SendAuth response go out as
            // EXTRA_LOGIN_RET. The denied and canceled branches forward their SDK error codes
            // without it.
            if (errCode == BaseResp.ErrCode.ERR_OK) {
                log("login success");
                Intent intent = new Intent("link.zhidou.zdlogin.ACTION_LOGIN_RESULT");
                intent.putExtra("EXTRA_LOGIN_TYPE", "WEIXIN");
                intent.putExtra("EXTRA_LOGIN_CODE", BaseResp.ErrCode.ERR_OK);
                intent.putExtra("EXTRA_LOGIN_RET", ((SendAuth.Resp) resp).code);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                finish();
            } else if (errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                log("login denied");
                Intent intent = new Intent("link.zhidou.zdlogin.ACTION_LOGIN_RESULT");
                intent.putExtra("EXTRA_LOGIN_TYPE", "WEIXIN");
                intent.putExtra("EXTRA_LOGIN_CODE", BaseResp.ErrCode.ERR_AUTH_DENIED);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                finish();
            } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                log("login canceled");
                Intent intent = new Intent("link.zhidou.zdlogin.ACTION_LOGIN_RESULT");
                intent.putExtra("EXTRA_LOGIN_TYPE", "WEIXIN");
                intent.putExtra("EXTRA_LOGIN_CODE", BaseResp.ErrCode.ERR_USER_CANCEL);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                finish();
            } else {
                // Codes not listed above are reported as -10, and the raw code goes in the
                // message. For example, errCode -3 gives "code: -3".
                log("login err " + errCode);
                Intent intent = new Intent("link.zhidou.zdlogin.ACTION_LOGIN_RESULT");
                intent.putExtra("EXTRA_LOGIN_TYPE", "WEIXIN");
                intent.putExtra("EXTRA_LOGIN_CODE", -10);
                intent.putExtra("EXTRA_LOGIN_ERROR_MSG", ("code: " + resp.errCode));
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                finish();
            }
        }
    }
}
