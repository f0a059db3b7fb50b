/*
 * Tracks call time per day in shared preferences so that callers can cap total calls at
 * DAILY_LIMIT_MS a day. Usage is stored under a fixed prefix plus today's yyyyMMdd date, so a new
 * day reads a fresh key that starts at 0. Callers add elapsed milliseconds with addTodayUsedMs and
 * check isExceededToday.
 */
package link.zhidou.free.talk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import link.zhidou.app.base.BaseApp;
import link.zhidou.appdata.bean.DeviceLoginResp;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.zdlibrary.pref.SPUtils;

/**
 * 每日通话时长限制：每天最多累计 2 小时通话时间（跨天清零）。
 * <p>基于 SPUtils 本地日计数实现。</p>
 */
public class DailyCallLimitManager {

    /** 每日上限：2 小时 = 7200 秒 */
    public static final long DAILY_LIMIT_MS = 2L * 60L * 60L * 1000L;
    private static final String SP_KEY_PREFIX = "daily_call_usage_";
    /** 达到上限时的 Toast 文案 */
    public static final String LIMIT_REACHED_TOAST = "8888";

    /**
     * A call spanning midnight is counted entirely on whichever day addTodayUsedMs runs.
     */
    private static String today() {
        // 使用设备本地时区区分"天"
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
    }

    /** 判断当前登录设备是否为 LY 设备（设备类型 5） */
    public static boolean isLyDevice() {
        DeviceLoginResp loginResult = MApp.getDeviceDelegate().getLoginResult("kb");
        return loginResult != null && loginResult.getDeviceType() == 5;
    }

    public static long getTodayUsedMs() {
        return SPUtils.getLong(BaseApp.getContext(), SP_KEY_PREFIX + today(), 0L);
    }

    /**
     * Exactly 7,200,000 ms already counts as exceeded.
     */
    public static boolean isExceededToday() {
        return getTodayUsedMs() >= DAILY_LIMIT_MS;
    }

    public static void addTodayUsedMs(long ms) {
        // Zero and negative durations are ignored, so this method never lowers the stored total.
        if (ms <= 0) {
            return;
        }
        SPUtils.putLong(BaseApp.getContext(), SP_KEY_PREFIX + today(), getTodayUsedMs() + ms);
    }
}
