package link.zhidou.zdlibrary.bean;

/**
 * An error: a code and a message.
 */
public class ErrBody {
    public int code;
    public String msg;

    public ErrBody(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "ErrBody{code=" + code + ", msg='" + msg + "'}";
    }
}
