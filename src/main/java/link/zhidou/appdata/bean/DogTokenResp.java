package link.zhidou.appdata.bean;

/**
 * Device token answered to getDeviceToken, with the device's channel.
 */
public class DogTokenResp {
    private String token;
    private String channel;

    public String getToken() {
        return token;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public String toString() {
        return "DogTokenResp{token=" + token + ", channel=" + channel + "}";
    }
}
