/*
 * Summarises the device's account: its id, the remaining call time, an expiration Date and the
 * number of packs. It has getters only, and toString shows all four.
 */
package link.zhidou.appdata.bean;

import java.util.Date;

/**
 * The device's account overview.
 */
public class Overview {
    private String deviceId;
    /**
     * A primitive int, so it reads 0 rather than null when absent, unlike the boxed field in
     * CallRoomInfo.
     */
    private int remainingCallTime;
    private Date expirationDate;
    private int packCount;

    public String getDeviceId() {
        return deviceId;
    }

    public int getRemainingCallTime() {
        return remainingCallTime;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public int getPackCount() {
        return packCount;
    }

    @Override
    public String toString() {
        return "Overview{deviceId=" + deviceId + ", remainingCallTime=" + remainingCallTime + ", expirationDate=" + expirationDate + ", packCount=" + packCount + "}";
    }
}
