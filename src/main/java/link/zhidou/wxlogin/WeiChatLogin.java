package link.zhidou.wxlogin;

/**
 * WeChat sign-in: the OAuth state sent with a login request is kept in the app's preferences
 * under {@link #PREF_WX_LOGIN_STATE}, and WXEntryActivity checks the answer against it.
 */
public final class WeiChatLogin {
    /**
     * Preference key of the state sent with the last login request.
     */
    public static final String PREF_WX_LOGIN_STATE = "PREF_WX_LOGIN_STATE";

    private WeiChatLogin() {
    }
}
