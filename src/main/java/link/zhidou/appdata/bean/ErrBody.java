/*
 * Pairs an error code with its message, both as strings; getters only, and toString shows both.
 */
package link.zhidou.appdata.bean;

/**
 * Error body of a refused backend request.
 */
public class ErrBody {
    private String errCode;
    private String errMsg;

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    @Override
    public String toString() {
        return "ErrBody{errCode=" + errCode + ", errMsg=" + errMsg + "}";
    }
}
