/*
 * Result of an interface log upload: an int code and a message; getters only, and toString shows
 * both.
 */
package link.zhidou.appdata.bean;

/**
 * Answer to an interface log upload.
 */
public class LogCallResp {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "LogCallResp{code=" + code + ", msg=" + msg + "}";
    }
}
