package link.zhidou.appdata.bean;

/**
 * A device, call or rt token handed out by the backend; expiresIn is in seconds.
 */
public class AccessTokenResp {
    private String token;
    private long expiresIn;

    public String getToken() {
        return token;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    @Override
    public String toString() {
        return "AccessTokenResp{token=" + token + ", expiresIn=" + expiresIn + "}";
    }
}
