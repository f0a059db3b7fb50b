/*
 * Carries the room a device joins through a shared room number: the RTC and RTM tokens for that
 * room, the app and user ids, whether the call has video, and two language codes. It has getters
 * only, and toString lists every field.
 */
package link.zhidou.appdata.bean;

/**
 * The room a device joins through a shared room number, with the caller's languages.
 */
public class CallJoinBean {
    private String roomNo;
    private String appId;
    private String userId;
    private String rtcToken;
    private String rtmToken;
    /**
     * Primitive, so it reads false when never set.
     */
    private boolean video;
    /**
     * Both language codes are kept as plain strings, and no format is checked here.
     */
    private String languageCode;
    private String targetLanguageCode;

    public String getRoomNo() {
        return roomNo;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    public String getRtcToken() {
        return rtcToken;
    }

    public String getRtmToken() {
        return rtmToken;
    }

    public boolean isVideo() {
        return video;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getTargetLanguageCode() {
        return targetLanguageCode;
    }

    @Override
    public String toString() {
        return "CallJoinBean{roomNo=" + roomNo + ", appId=" + appId + ", userId=" + userId + ", rtcToken=" + rtcToken + ", rtmToken=" + rtmToken + ", video=" + video + ", languageCode=" + languageCode + ", targetLanguageCode=" + targetLanguageCode + "}";
    }
}
