/*
 * Mutable holder of the app id, token and user id an engine presents to a cloud service; each
 * field is null until its setter runs, and setters accept null.
 */
package link.zhidou.translate.engine.engines;

/**
 * 云引擎凭证：应用 id、设备令牌和用户 id。
 */
public class Credential {

    private String mAppId;
    private String mToken;
    private String mUserId;

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }
}
