/*
 * Holds the device login reply that Gson fills from the login endpoint, and exposes it through the
 * LoginResult and BltErrors contracts. Success is judged from errCode and errMsg alone: when both
 * are null or empty the reply counts as a successful login. Otherwise getErrorCode turns errCode
 * into an int for BltErrors consumers. The remaining fields are plain accessors over the device's
 * activation, secret and online or offline package state.
 */
package link.zhidou.appdata.bean;

import android.text.TextUtils;

import java.util.Date;
import java.util.Objects;

import link.zhidou.zdlibrary.blt.BltErrors;
import link.zhidou.zdlibrary.blt.device.LoginResult;

/**
 * 设备登录响应
 */

public class DeviceLoginResp extends LoginResult implements BltErrors {
    private String deviceId;
    private String channel;
    private Date activatedTime;
    private int status;
    private String deviceSecret;
    private Date onlineExpirationDate;
    private int onlineStatus;
    private boolean onlineForever;
    /**
     * Unlike onlineExpirationDate and onlineStatus, this expiry and offlineStatus are kept as
     * Strings, so Gson copies the raw JSON text with no date or number parsing.
     */
    private String offlineExpirationDate;
    private String offlineStatus;
    private boolean offlineForever;

    private int offlineLeftDays; //离线包剩余使用天数
    private int onlineLeftDays; //在线包剩余使用天数
    private boolean expireDisplay; //是否显示到期时间
    private int deviceType;
    private boolean lite;

    /**
     * If either of these is non-empty, isValid, and with it the login, fails.
     */
    private String errCode;
    private String errMsg;

    @Override
    public int getErrorCode() {
        // Integer.valueOf throws NumberFormatException for null, empty or non-numeric text, and
        // the catch maps all of these to 0. errCode "1003" yields 1003, while "E12" or a missing
        // code yields 0, so 0 cannot tell a missing code from a malformed one.
        try {
            return Integer.valueOf(errCode);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public String getErrorMsg() {
        return errMsg;
    }

    /**
     * TextUtils.isEmpty is true for null or "". So errCode "" with errMsg null is valid, while
     * errCode "0" alone is not.
     */
    public boolean isValid() {
        return TextUtils.isEmpty(errCode) && TextUtils.isEmpty(errMsg);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public Date getActivatedTime() {
        return activatedTime;
    }

    public void setActivatedTime(Date activatedTime) {
        this.activatedTime = activatedTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDeviceSecret() {
        return deviceSecret;
    }

    public void setDeviceSecret(String deviceSecret) {
        this.deviceSecret = deviceSecret;
    }

    public boolean getOnlineForever() {
        return onlineForever;
    }
    public void setOnlineForever(boolean onlineForever) {
        this.onlineForever = onlineForever;
    }
    public boolean getOfflineForever() {
        return offlineForever;
    }
    public void setOfflineForever(boolean offlineForever) {
        this.offlineForever = offlineForever;
    }

    /**
     * Returns the same field as getOnlineForever, just as isOfflineForever below matches
     * getOfflineForever. Both spellings must stay reading one field each.
     */
    public boolean isOnlineForever() {
        return onlineForever;
    }

    public boolean isOfflineForever() {
        return offlineForever;
    }

    public Date getOnlineExpirationDate() {
        return onlineExpirationDate;
    }

    public void setOnlineExpirationDate(Date onlineExpirationDate) {
        this.onlineExpirationDate = onlineExpirationDate;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getOfflineExpirationDate() {
        return offlineExpirationDate;
    }

    public void setOfflineExpirationDate(String offlineExpirationDate) {
        this.offlineExpirationDate = offlineExpirationDate;
    }

    public String getOfflineStatus() {
        return offlineStatus;
    }

    public void setOfflineStatus(String offlineStatus) {
        this.offlineStatus = offlineStatus;
    }

    public int getOfflineLeftDays() {
        return offlineLeftDays;
    }

    public void setOfflineLeftDays(int offlineLeftDays) {
        this.offlineLeftDays = offlineLeftDays;
    }

    public int getOnlineLeftDays() {
        return onlineLeftDays;
    }

    public void setOnlineLeftDays(int onlineLeftDays) {
        this.onlineLeftDays = onlineLeftDays;
    }

    public boolean isExpireDisplay() {
        return expireDisplay;
    }

    public void setExpireDisplay(boolean expireDisplay) {
        this.expireDisplay = expireDisplay;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isLite() {
        return lite;
    }

    public void setLite(boolean lite) {
        this.lite = lite;
    }

    @Override
    public boolean isLoginSuccess() {
        // Delegates to isValid, so login success depends only on the error fields, never on status
        // or onlineStatus.
        return isValid();
    }

    @Override
    public String errorCode2String(int codeVal) {
        // Names the BltErrors default implementation explicitly as the one that supplies the error
        // text.
        return BltErrors.super.errorCode2String(codeVal);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes rather than using instanceof, so a subclass instance never equals
        // a DeviceLoginResp.
        if (o == null || getClass() != o.getClass()) return false;
        DeviceLoginResp that = (DeviceLoginResp) o;
        // Compares only these eleven fields. The day counts, expireDisplay, deviceType, lite and
        // the error fields are ignored, so two replies that differ only there are equal.
        return status == that.status &&
                onlineStatus == that.onlineStatus &&
                onlineForever == that.onlineForever &&
                offlineForever == that.offlineForever &&
                Objects.equals(deviceId, that.deviceId) &&
                Objects.equals(channel, that.channel) &&
                Objects.equals(activatedTime, that.activatedTime) &&
                Objects.equals(deviceSecret, that.deviceSecret) &&
                Objects.equals(onlineExpirationDate, that.onlineExpirationDate) &&
                Objects.equals(offlineExpirationDate, that.offlineExpirationDate) &&
                Objects.equals(offlineStatus, that.offlineStatus);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the eleven fields that equals compares, keeping equal objects at equal
        // hashes. Adding a field to one method needs the same change in the other.
        return Objects.hash(deviceId, channel, activatedTime, status, deviceSecret, onlineExpirationDate, onlineStatus, onlineForever, offlineExpirationDate, offlineStatus, offlineForever);
    }
}
