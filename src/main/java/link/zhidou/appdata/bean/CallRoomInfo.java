/*
 * Holds the device's own call account: its room, the app and user ids with RTC and RTM tokens, and
 * its call allowance, given by callForever, an expiration Date and remainingCallTime. It has
 * getters only, and toString prints all eight fields.
 */
package link.zhidou.appdata.bean;

import java.util.Date;

/**
 * The device's call account: its room, RTC/RTM tokens and the call time left.
 */
public class CallRoomInfo {
    private String roomNo;
    private String appId;
    private String userId;
    private String rtcToken;
    private String rtmToken;
    /**
     * Primitive, so it defaults to false.
     */
    private boolean callForever;
    private Date expirationDate;
    /**
     * Boxed Integer, so it is null when no value was set, and callers unboxing it into an int need
     * a null check first.
     */
    private Integer remainingCallTime;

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

    public boolean isCallForever() {
        return callForever;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public Integer getRemainingCallTime() {
        return remainingCallTime;
    }

    @Override
    public String toString() {
        return "CallRoomInfo{roomNo=" + roomNo + ", appId=" + appId + ", userId=" + userId + ", rtcToken=" + rtcToken + ", rtmToken=" + rtmToken + ", callForever=" + callForever + ", expirationDate=" + expirationDate + ", remainingCallTime=" + remainingCallTime + "}";
    }
}
