package link.zhidou.appdata;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import link.zhidou.appdata.bean.AccessTokenResp;
import link.zhidou.appdata.bean.CallJoinBean;
import link.zhidou.appdata.bean.CallRoomInfo;
import link.zhidou.appdata.bean.DeviceLoginResp;
import link.zhidou.appdata.bean.PaginationQueryLogsBean;
import link.zhidou.appdata.bean.PlaceAnOrderResp;
import link.zhidou.appdata.bean.RawResponse;
import link.zhidou.appdata.bean.RechargeRecordsResp;
import link.zhidou.appdata.bean.ShareBean;
import link.zhidou.secret.SecretProvider;
import link.zhidou.zdlibrary.log.IDefaultLogTool;
import link.zhidou.zdlibrary.pref.SPUtils;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * The app's way to the backend: device login (kept for the *FromCache calls), tokens, calls,
 * orders and interface logs. Every device request is signed with the device's id, a fresh salt
 * and sign = SHA-256(deviceId + salt + deviceSecret), the secret coming from the device login.
 * The backend's base URL is the system property {@link #PROP_BASE_URL}; it is read at each call.
 */
public class DataManager implements IDefaultLogTool {
    /**
     * System property holding the backend's base URL (e.g. "http://127.0.0.1:8080/").
     */
    public static final String PROP_BASE_URL = "link.zhidou.appdata.BASE_URL";
    /**
     * Sent (to this app only) when a device logs in with another channel than its last login.
     */
    public static final String ACTION_DEVICE_DOG_TOKEN_CHANNEL_CHANGED =
            "link.zhidou.appdata.ACTION_DEVICE_DOG_TOKEN_CHANNEL_CHANGED";

    private static final String PREF_LOGIN = "DM_LOGIN_";
    private static final String PREF_LAST_LOGIN = "DM_LAST_LOGIN";
    private static final String PREF_PHONE_UUID = "DM_PHONE_UUID";
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
    /**
     * Gson of the login cache: dates as epoch milliseconds, so a cached login reads back equal.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (d, t, c) -> new JsonPrimitive(d.getTime()))
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (j, t, c) -> new Date(j.getAsLong()))
            .create();
    private static volatile DataManager sInstance;

    private final Context mContext;
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, DeviceLoginResp> mLogins = new ConcurrentHashMap<>();
    private final Map<String, AccessTokenResp> mTokens = new ConcurrentHashMap<>();
    private final Map<String, Long> mTokenExpiry = new ConcurrentHashMap<>();
    private String mBaseUrl;
    private Apis mApis;

    private DataManager(Context app) {
        mContext = app;
    }

    /**
     * The one DataManager of the application.
     */
    public static DataManager from(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != app) {
            synchronized (DataManager.class) {
                if (sInstance == null || sInstance.mContext != app) {
                    sInstance = new DataManager(app);
                }
            }
        }
        return sInstance;
    }

    /**
     * Logs the device in at the backend. An accepted login is kept for deviceLoginFromCache and
     * the token calls; a refused one drops what was kept. With NETWORK_PRIOR an unreachable
     * backend gives the login kept from before, if any.
     *
     * @param type       device kind ("kb")
     * @param sn         device serial (MAC without colons)
     * @param deviceName the device's Bluetooth name
     */
    public Single<DeviceLoginResp> deviceLogin(String type, String sn, String deviceName, CacheStrategy strategy) {
        boolean[] channelChanged = new boolean[1];
        return Single.defer(() -> {
            String appId = SecretProvider.getAppId(mContext);
            String salt = salt();
            String sign = sha256((appId == null ? "" : appId) + sn + salt);
            return apis().deviceLogin(appId, salt, sign, sn, type, phoneId(), deviceName, Build.MODEL, phoneUuid());
        }).map(resp -> {
            if (resp.isLoginSuccess()) {
                channelChanged[0] = saveLogin(type, sn, resp);
            } else {
                clearLogin(type, sn);
            }
            return resp;
        }).doAfterSuccess(resp -> {
            // Announced once the caller has been handed the new login, so receivers that read the
            // channel from the device layer find the new one.
            if (channelChanged[0]) {
                channelChanged[0] = false;
                mContext.sendBroadcast(new Intent(ACTION_DEVICE_DOG_TOKEN_CHANNEL_CHANGED).setPackage(mContext.getPackageName()));
            }
        }).onErrorResumeNext(e -> {
            if (e instanceof HttpException) {
                clearLogin(type, sn);
            }
            DeviceLoginResp cached = strategy == CacheStrategy.NETWORK_PRIOR && e instanceof IOException
                    ? deviceLoginFromCache(type, sn) : null;
            if (cached != null) {
                log("deviceLogin " + sn + " offline, cached login used: " + getCause(e));
                return Single.just(cached);
            }
            return Single.error(e);
        });
    }

    /**
     * The last login the backend accepted for this device, or null.
     */
    public DeviceLoginResp deviceLoginFromCache(String type, String sn) {
        String key = key(type, sn);
        DeviceLoginResp resp = mLogins.get(key);
        if (resp == null) {
            String json = SPUtils.getString(mContext, PREF_LOGIN + key, null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    resp = GSON.fromJson(json, DeviceLoginResp.class);
                    mLogins.put(key, resp);
                } catch (Exception e) {
                    loge("deviceLoginFromCache drops a corrupt entry", e);
                    SPUtils.remove(mContext, PREF_LOGIN + key);
                }
            }
        }
        return resp;
    }

    /**
     * The device token of a logged-in device, fetched when none is kept or it expired; null
     * without a login or when the backend cannot give one. Blocks while fetching.
     */
    public String deviceToken(String type, String sn) {
        return token("tokens", type, sn);
    }

    /**
     * The rt token of a logged-in device, as deviceToken.
     */
    public String rtToken(String type, String sn) {
        return token("rt_tokens", type, sn);
    }

    /**
     * Authenticates the app with the device logged in last: true when the backend hands out its
     * device token, false when no device is logged in or no token comes.
     */
    public Single<Boolean> auth() {
        return Single.defer(() -> {
            String key = SPUtils.getString(mContext, PREF_LAST_LOGIN, null);
            DeviceLoginResp login = key == null ? null : deviceLoginFromCache(type(key), sn(key));
            if (login == null) {
                return Single.just(false);
            }
            String[] s = sign(login);
            return apis().deviceToken(s[0], s[1], s[2]).map(resp -> {
                keepToken("tokens" + "," + key, resp);
                return !TextUtils.isEmpty(resp.getToken());
            });
        });
    }

    /**
     * The device's call account (room, tokens, call time left).
     */
    public Single<CallRoomInfo> getInfo(DeviceLoginResp login) {
        return Single.defer(() -> {
            String[] s = sign(login);
            return apis().callInfo(s[0], s[1], s[2]);
        });
    }

    /**
     * Shares the device's call room with the given languages.
     */
    public Single<ShareBean> share(DeviceLoginResp login, boolean isVideo, String languageCode, String targetLanguageCode) {
        return Single.defer(() -> {
            String[] s = sign(login);
            return apis().share(s[0], s[1], s[2], isVideo, languageCode, targetLanguageCode);
        });
    }

    /**
     * Joins the call room shared under roomNo.
     */
    public Single<CallJoinBean> join(DeviceLoginResp login, String roomNo) {
        return Single.defer(() -> {
            String[] s = sign(login);
            return apis().join(s[0], s[1], s[2], roomNo);
        });
    }

    /**
     * Uploads the log of a finished call (times in epoch milliseconds).
     */
    public Single<ResponseBody> callUploadLogs(DeviceLoginResp login, String deviceCallId, long startTime, long endTime, int status) {
        return Single.defer(() -> {
            String[] s = sign(login);
            return apis().callUploadLogs(s[0], s[1], s[2], deviceCallId, startTime, endTime, status);
        });
    }

    /**
     * One page (from 1) of the device's call logs.
     */
    public Single<PaginationQueryLogsBean> paginationQueryLogs(DeviceLoginResp login, int pageIndex, int pageSize) {
        return Single.defer(() -> {
            String[] s = sign(login);
            return apis().paginationQueryLogs(s[0], s[1], s[2], String.valueOf(pageIndex), String.valueOf(pageSize));
        });
    }

    /**
     * One page (from 1) of the device's orders of a category; a null status gives all.
     */
    public Single<RechargeRecordsResp> rechargeRecords(DeviceLoginResp login, int pageIndex, int pageSize, int category, String status) {
        return Single.defer(() -> {
            String[] s = sign(login);
            return apis().rechargeRecords(s[0], s[1], s[2], pageIndex, pageSize, category, status);
        });
    }

    /**
     * The packs of a category on offer for a pay channel, as a JSON array.
     */
    public Single<RawResponse> subscriptions(DeviceLoginResp login, int category, int playType) {
        return Single.defer(() -> {
            String[] s = sign(login);
            return apis().subscriptions(s[0], s[1], s[2], category, playType);
        }).map(body -> new RawResponse(body.string()));
    }

    /**
     * Places an order for a pack, paid with payType (1 WeChat, 2 Alipay, 11 Google Play).
     */
    public Single<PlaceAnOrderResp> placeAnOrder(DeviceLoginResp login, String subscriptionId, int payType, String description) {
        return Single.defer(() -> {
            String[] s = sign(login);
            return apis().placeAnOrder(s[0], s[1], s[2], subscriptionId, payType, description);
        });
    }

    /**
     * Has the backend verify a Google Play purchase of an order; it fails when the backend
     * does not accept the purchase.
     */
    public Single<RawResponse> verifyGoogleInAppPurchase(DeviceLoginResp login, String orderNumber, String purchaseToken,
                                                         String pkgName, String productId) {
        return Single.defer(() -> {
            String[] s = sign(login);
            return apis().verifyGoogleInAppPurchase(s[0], s[1], s[2], orderNumber, purchaseToken, pkgName, productId);
        }).map(body -> new RawResponse(body.string()));
    }

    /**
     * Reports an engine failure to the backend, in the background, for the device logged in last.
     */
    public void simpleErrorLog(String engine, String msg) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("engine", engine);
        params.put("msg", msg);
        interfaceLog(false, params);
    }

    /**
     * Reports a finished translation and the engines that made it, as simpleErrorLog.
     */
    public void simpleSuccessLog(String langOrig, String langTrans, String sttEngine, String transEngine, String ttsEngine) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("langOrig", langOrig);
        params.put("langTrans", langTrans);
        params.put("sttEngine", sttEngine);
        params.put("transEngine", transEngine);
        params.put("ttsEngine", ttsEngine);
        interfaceLog(true, params);
    }

    private void interfaceLog(boolean success, Map<String, Object> params) {
        String key = SPUtils.getString(mContext, PREF_LAST_LOGIN, null);
        if (key == null) {
            return;
        }
        Observable.defer(() -> {
            DeviceLoginResp login = deviceLoginFromCache(type(key), sn(key));
            String token = login == null ? null : deviceToken(type(key), sn(key));
            if (TextUtils.isEmpty(token)) {
                return Observable.empty();
            }
            params.put("deviceId", login.getDeviceId());
            params.put("time", System.currentTimeMillis());
            RequestBody body = RequestBody.create(JSON, GSON.toJson(params));
            String appId = SecretProvider.getAppId(mContext);
            return success ? apis().successLog("Bearer " + token, appId, body)
                    : apis().errorLog("Bearer " + token, appId, body);
        }).subscribeOn(Schedulers.io())
                .subscribe(resp -> log("interfaceLog " + resp), e -> loge("interfaceLog", e));
    }

    private String token(String kind, String type, String sn) {
        String key = key(type, sn);
        DeviceLoginResp login = deviceLoginFromCache(type, sn);
        if (login == null) {
            return null;
        }
        AccessTokenResp kept = mTokens.get(kind + "," + key);
        Long expiry = mTokenExpiry.get(kind + "," + key);
        if (kept != null && expiry != null && expiry > System.currentTimeMillis()) {
            return kept.getToken();
        }
        try {
            String[] s = sign(login);
            Call<AccessTokenResp> call = "tokens".equals(kind) ? apis().deviceTokenSync(s[0], s[1], s[2])
                    : apis().rtTokenSync(s[0], s[1], s[2]);
            Response<AccessTokenResp> resp = call.execute();
            if (resp.isSuccessful() && resp.body() != null) {
                keepToken(kind + "," + key, resp.body());
                return resp.body().getToken();
            }
            log(kind + " refused: " + resp.code());
        } catch (Exception e) {
            loge(kind, e);
        }
        return null;
    }

    private void keepToken(String key, AccessTokenResp resp) {
        mTokens.put(key, resp);
        mTokenExpiry.put(key, System.currentTimeMillis() + resp.getExpiresIn() * 1000L);
    }

    /**
     * Keeps an accepted login; true when the device's channel differs from its last login.
     */
    private boolean saveLogin(String type, String sn, DeviceLoginResp resp) {
        String key = key(type, sn);
        DeviceLoginResp prev = deviceLoginFromCache(type, sn);
        mLogins.put(key, resp);
        SPUtils.putString(mContext, PREF_LOGIN + key, GSON.toJson(resp));
        SPUtils.putString(mContext, PREF_LAST_LOGIN, key);
        return prev != null && !Objects.equals(prev.getChannel(), resp.getChannel());
    }

    private void clearLogin(String type, String sn) {
        String key = key(type, sn);
        mLogins.remove(key);
        mTokens.remove("tokens," + key);
        mTokens.remove("rt_tokens," + key);
        SPUtils.remove(mContext, PREF_LOGIN + key);
    }

    /**
     * The backend client for the base URL set now; a new URL gets a new client.
     */
    private synchronized Apis apis() {
        String baseUrl = System.getProperty(PROP_BASE_URL);
        if (TextUtils.isEmpty(baseUrl)) {
            throw new IllegalStateException("No backend: system property " + PROP_BASE_URL + " is not set");
        }
        if (mApis == null || !baseUrl.equals(mBaseUrl)) {
            ApiFactory.clear();
            mApis = ApiFactory.create(baseUrl, Apis.class);
            mBaseUrl = baseUrl;
        }
        return mApis;
    }

    /**
     * deviceId, salt and sign of a request of this device.
     */
    private String[] sign(DeviceLoginResp login) throws Exception {
        String salt = salt();
        String secret = login.getDeviceSecret() == null ? "" : login.getDeviceSecret();
        return new String[]{login.getDeviceId(), salt, sha256(login.getDeviceId() + salt + secret)};
    }

    private String salt() {
        byte[] bytes = new byte[8];
        mRandom.nextBytes(bytes);
        return hex(bytes);
    }

    private String phoneId() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private String phoneUuid() {
        String uuid = SPUtils.getString(mContext, PREF_PHONE_UUID, null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SPUtils.putString(mContext, PREF_PHONE_UUID, uuid);
        }
        return uuid;
    }

    private static String key(String type, String sn) {
        return type + "," + sn;
    }

    private static String type(String key) {
        return key.substring(0, key.indexOf(','));
    }

    private static String sn(String key) {
        return key.substring(key.indexOf(',') + 1);
    }

    private static String sha256(String text) throws Exception {
        return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8")));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02x", b));
        }
        return sb.toString();
    }
}
