package link.zhidou.zdlibrary.blt.device;

/**
 * The result of logging a device in.
 */
public abstract class LoginResult {

    /**
     * The error code, 0 when there is none.
     */
    public abstract int getErrorCode();

    /**
     * The error message, empty when there is none.
     */
    public abstract String getErrorMsg();

    /**
     * Whether the device is logged in.
     */
    public abstract boolean isLoginSuccess();
}
