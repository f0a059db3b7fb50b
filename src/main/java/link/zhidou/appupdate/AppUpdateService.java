package link.zhidou.appupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.TimeUnit;

import link.zhidou.appdata.DataManager;
import link.zhidou.zdlibrary.log.IDefaultLogTool;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the update server (the backend's {@code app/version} endpoint, under the base URL of
 * {@link DataManager#PROP_BASE_URL}) for the newest version of this app and compares it with the
 * installed one.
 */
public class AppUpdateService implements IAppUpdate, IDefaultLogTool {
    /** Code reported when the check itself failed. */
    public static final int CODE_CHECK_FAILED = -1;
    private static final long NOT_SHOW_AGAIN_MS = 24 * 3600 * 1000L;

    private final Context mContext;
    private final OkHttpClient mClient = new OkHttpClient.Builder().callTimeout(10, TimeUnit.SECONDS).build();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private AppUpdateService(Context context) {
        mContext = context;
    }

    /**
     * A checker for the given context; an activity context lets an automatic check show its
     * prompt.
     */
    public static AppUpdateService from(Context context) {
        return new AppUpdateService(context);
    }

    /**
     * Checks without a callback: an update found by the automatic check (type 0) is shown in a
     * prompt, unless the user put it off.
     */
    public void checkUpdate(int type, String deviceId) {
        checkUpdate(type, deviceId, null);
    }

    /**
     * Checks on a worker thread. {@code type} 0 is the automatic check at start, 10 the manual one;
     * the callback gets the result off the UI thread.
     */
    public void checkUpdate(int type, String deviceId, CheckUpdateCallback callback) {
        new Thread(() -> {
            try {
                String current = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
                HttpUrl url = HttpUrl.get(System.getProperty(DataManager.PROP_BASE_URL)).newBuilder()
                        .addPathSegments("app/version")
                        .addQueryParameter("pkgName", mContext.getPackageName())
                        .addQueryParameter("type", String.valueOf(type))
                        .addQueryParameter("deviceId", deviceId)
                        .build();
                JsonObject json;
                try (Response response = mClient.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IllegalStateException("HTTP " + response.code());
                    }
                    json = JsonParser.parseString(response.body().string()).getAsJsonObject();
                }
                String latest = json.get("latestVersion").getAsString();
                boolean mustUpdate = json.has("mustUpdate") && json.get("mustUpdate").getAsBoolean();
                String desc = json.has("desc") ? json.get("desc").getAsString() : "";
                boolean hasUpdate = compareVersion(latest, current) > 0;
                log("checkUpdate current=" + current + ", latest=" + latest);
                if (callback != null && callback.onCheckUpdateFinished(hasUpdate, mustUpdate, latest, desc)) {
                    return;
                }
                if (hasUpdate && callback == null && type == 0
                        && System.currentTimeMillis() >= getNotShowBeforeTime(mContext)) {
                    mMainHandler.post(() -> showPrompt(latest, desc));
                }
            } catch (Exception e) {
                loge("checkUpdate failed", e);
                if (callback != null) {
                    callback.reportCheckResult(CODE_CHECK_FAILED, getErrorMsg(e));
                    callback.onCheckUpdateFinished(false, false, null, null);
                }
            }
        }, "AppUpdateService").start();
    }

    private void showPrompt(String latest, String desc) {
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(mContext)
                .setTitle(latest)
                .setMessage(desc)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .setNegativeButton(android.R.string.cancel, (dialog, which) ->
                        setNotShowBeforeTime(mContext, System.currentTimeMillis() + NOT_SHOW_AGAIN_MS))
                .show();
    }

    /**
     * Compares dotted version names part by part as numbers ("1.10" is newer than "1.9").
     */
    static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? parse(pa[i]) : 0;
            int vb = i < pb.length ? parse(pb[i]) : 0;
            if (va != vb) {
                return Integer.compare(va, vb);
            }
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
