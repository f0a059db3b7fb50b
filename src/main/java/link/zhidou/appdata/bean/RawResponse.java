package link.zhidou.appdata.bean;

/**
 * The text of a backend answer that callers parse themselves (a JSON array or object).
 */
public class RawResponse {
    private final String mBody;

    public RawResponse(String body) {
        mBody = body;
    }

    /**
     * The body text as the backend sent it.
     */
    public String body() {
        return mBody;
    }

    @Override
    public String toString() {
        return "RawResponse{body=" + mBody + "}";
    }
}
