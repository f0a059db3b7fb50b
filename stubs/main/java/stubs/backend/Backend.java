/*
 * Stand-in for the maker's backend: the state and rules behind BackendServer (devices, tokens,
 * call rooms and logs, packs, orders, purchase checks, interface logs), kept in memory and
 * loaded from stubs/main/resources/stubs/backend/backend-data.json. Google Play and the payment
 * providers are not reached: a purchase or payment counts only once a test's own call records it
 * (playPurchase, paymentReceived); until then every order stays unpaid.
 */
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The backend's rules. Device requests are signed: sign = SHA-256(deviceId + salt + deviceSecret),
 * the secret being handed out at login; the login itself is signed with SHA-256(appId + deviceName
 * + salt). Account requests carry "Bearer DEVICE_TOKEN" in Authorization.
 */
public class Backend {
    private static final long TOKEN_SECONDS = 7200;
    private static final long DAY_MS = 24L * 3600 * 1000;

    /**
     * A refused request: HTTP status and the backend's error code.
     */
    public static class Refusal extends RuntimeException {
        final int status;
        final String errCode;

        Refusal(int status, String errCode, String msg) {
            super(msg);
            this.status = status;
            this.errCode = errCode;
        }
    }

    private final SecureRandom mRandom = new SecureRandom();
    private final String mCallAppId;
    private final Map<String, JsonObject> mDevices = new LinkedHashMap<>();
    private final Map<String, String> mSecrets = new HashMap<>();
    private final Map<String, JsonObject> mPacks = new LinkedHashMap<>();
    private final Map<String, String[]> mTokens = new HashMap<>();
    private final Map<String, Long> mTokenExpiry = new HashMap<>();
    private final Map<String, String> mRooms = new HashMap<>();
    private final Map<String, Map<String, Object>> mShares = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> mCallLogs = new HashMap<>();
    private final Map<String, Map<String, Object>> mOrders = new LinkedHashMap<>();
    private final Map<String, String> mPlayPurchases = new HashMap<>();
    private final Set<String> mUsedPurchaseTokens = new HashSet<>();
    private final List<Map<String, String>> mInterfaceLogs = new ArrayList<>();
    private int mSeq = 10000000;
    private JsonObject mAppVersion;

    private Backend(JsonObject data) {
        mCallAppId = data.get("callAppId").getAsString();
        for (JsonElement e : data.getAsJsonArray("devices")) {
            JsonObject d = e.getAsJsonObject();
            mDevices.put(d.get("sn").getAsString(), d);
            mSecrets.put(d.get("sn").getAsString(), random());
        }
        for (JsonElement e : data.getAsJsonArray("packs")) {
            mPacks.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        mAppVersion = data.getAsJsonObject("appVersion");
    }

    /**
     * Fresh state from the data file.
     */
    static Backend load() throws IOException {
        byte[] data = resource("backend-data.json");
        if (data == null) {
            throw new IOException("stubs/backend/backend-data.json missing");
        }
        return new Backend(JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject());
    }

    static byte[] resource(String name) throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("/stubs/backend/" + name)) {
            return in == null ? null : BackendServer.readAll(in);
        }
    }

    /**
     * Google Play's record of a purchase (token of productId). Only a test's own call sets it.
     */
    public synchronized void playPurchase(String purchaseToken, String productId) {
        mPlayPurchases.put(purchaseToken, productId);
    }

    /**
     * A payment provider's (WeChat, Alipay, PayPal) notice that an order was paid. Only a test's
     * own call gives it.
     */
    public synchronized void paymentReceived(String orderNumber) {
        Map<String, Object> order = mOrders.get(orderNumber);
        if (order != null) {
            markPaid(order);
        }
    }

    /**
     * The update server publishes a new app version.
     */
    public synchronized void publishVersion(String latestVersion, boolean mustUpdate, String desc) {
        mAppVersion = new JsonObject();
        mAppVersion.addProperty("latestVersion", latestVersion);
        mAppVersion.addProperty("mustUpdate", mustUpdate);
        mAppVersion.addProperty("desc", desc);
    }

    /**
     * The interface logs received (each with "kind" = error or success).
     */
    public synchronized List<Map<String, String>> interfaceLogs() {
        return new ArrayList<>(mInterfaceLogs);
    }

    synchronized Object answer(String method, String path, Map<String, String> p, String authorization) {
        switch (method + " " + path) {
            case "POST /cloud-device/device/login":
                return login(p);
            case "POST /cloud-device/device/tokens":
                return token(signed(p), "device");
            case "POST /cloud-device/device/call_tokens":
                return token(signed(p), "call");
            case "POST /cloud-device/device/rt_tokens":
                return token(signed(p), "rt");
            case "POST /cloud-device/device/rtt_tokens":
                return token(signed(p), "rtt");
            case "POST /cloud-device/device/getDeviceToken":
                return dogToken(p);
            case "POST /cloud-device/call/info":
                return callInfo(signed(p));
            case "POST /cloud-device/call/share":
                return share(signed(p), p);
            case "POST /cloud-device/call/join":
                return join(signed(p), p.get("roomNo"));
            case "POST /cloud-device/call/logs":
                return uploadLog(signed(p), p);
            case "GET /cloud-device/call/logs":
                return page(logs(signed(p)), p);
            case "GET /cloud-resource-template/v1/subscriptions":
                signed(p);
                return packs(Integer.parseInt(p.get("category")));
            case "POST /cloud-order/v1/orders":
                return placeOrder(signed(p), p.get("subscriptionId"), Integer.parseInt(p.get("payType")));
            case "GET /cloud-order/v1/orders":
                return page(orders(signed(p), p.get("category"), p.get("status")), p);
            case "POST /cloud-order/v1/orders/google":
                return verifyGoogle(signed(p), p);
            case "POST /cloud-order/order/addOrder":
                return placeOrder(authorized(authorization), p.get("commodityTemplateId"), Integer.parseInt(p.get("payType")));
            case "POST /cloud-order/order/PayPal/confirmPayment":
                return payPalConfirm(authorized(authorization), p.get("orderNumber"));
            case "POST /cloud-order/order/getBill":
                return bill(authorized(authorization));
            case "GET /cloud-resource-template/voice-package/package-templates/device":
                authorized(authorization);
                return listOf(packs(1));
            case "GET /cloud-resource-template/voice-package/packages":
                return listOf(boughtPacks(authorized(authorization)));
            case "GET /cloud-device/device/overview":
                return overview(authorized(authorization));
            case "POST /cloud-device/interface/log/error":
                return interfaceLog("error", authorized(authorization), p);
            case "POST /cloud-device/interface/log/success":
                return interfaceLog("success", authorized(authorization), p);
            case "GET /app/version":
                return mAppVersion;
            default:
                throw new Refusal(404, "NOT_FOUND", method + " " + path);
        }
    }

    private Object login(Map<String, String> p) {
        String sn = p.get("deviceName");
        String appId = p.get("appId") == null ? "" : p.get("appId");
        if (sn == null || !sha256(appId + sn + p.get("salt")).equals(p.get("sign"))) {
            throw new Refusal(400, "INVALID_SIGN", "bad login signature");
        }
        JsonObject d = mDevices.get(sn);
        if (d == null) {
            throw new Refusal(400, "INVALID_DEVICE", "device not registered: " + sn);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("deviceId", sn);
        r.put("channel", d.get("channel").getAsString());
        r.put("deviceType", d.get("deviceType").getAsInt());
        r.put("status", d.get("status").getAsInt());
        if (d.has("activatedTime")) {
            r.put("activatedTime", d.get("activatedTime").getAsString());
        }
        r.put("deviceSecret", mSecrets.get(sn));
        r.put("onlineForever", true);
        r.put("offlineForever", true);
        return r;
    }

    /**
     * The device of a signed request (deviceId, salt, sign); refused when unknown or badly signed.
     */
    private String signed(Map<String, String> p) {
        String deviceId = p.get("deviceId");
        if (deviceId == null || !mDevices.containsKey(deviceId)) {
            throw new Refusal(400, "INVALID_DEVICE", "unknown device: " + deviceId);
        }
        if (!sha256(deviceId + p.get("salt") + mSecrets.get(deviceId)).equals(p.get("sign"))) {
            throw new Refusal(401, "INVALID_SIGN", "bad signature");
        }
        return deviceId;
    }

    /**
     * The device of an account request ("Bearer DEVICE_TOKEN").
     */
    private String authorized(String authorization) {
        String token = authorization == null ? "" : authorization.replaceFirst("^Bearer ", "");
        String[] owner = mTokens.get(token);
        if (owner == null || !"device".equals(owner[1]) || mTokenExpiry.get(token) < System.currentTimeMillis()) {
            throw new Refusal(401, "UNAUTHORIZED", "no valid device token");
        }
        return owner[0];
    }

    private Map<String, Object> token(String deviceId, String kind) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("token", issue(deviceId, kind));
        r.put("expiresIn", TOKEN_SECONDS);
        return r;
    }

    private String issue(String deviceId, String kind) {
        String token = random();
        mTokens.put(token, new String[]{deviceId, kind});
        mTokenExpiry.put(token, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        return token;
    }

    private Object dogToken(Map<String, String> p) {
        JsonObject d = mDevices.get(p.get("pid"));
        if (d == null) {
            throw new Refusal(400, "INVALID_DEVICE", "device not registered: " + p.get("pid"));
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("token", issue(p.get("pid"), "dog"));
        r.put("channel", d.get("channel").getAsString());
        return r;
    }

    private String room(String deviceId) {
        return mRooms.computeIfAbsent(deviceId, k -> String.valueOf(++mSeq));
    }

    /**
     * Call time comes only from call packs (category 2) bought, i.e. orders paid: hour packs add seconds, less the
     * seconds of the calls logged; day packs extend the expiration date.
     */
    private Map<String, Object> callInfo(String deviceId) {
        long seconds = 0;
        Date expiry = null;
        for (Map<String, Object> o : orders(deviceId, "2", "PAID")) {
            JsonObject pack = mPacks.get((String) o.get("subscriptionId"));
            seconds += pack.get("callSeconds").getAsLong();
            long days = pack.get("days").getAsLong();
            if (days > 0) {
                long from = Math.max(expiry == null ? 0 : expiry.getTime(), (Long) o.get("paidTime"));
                expiry = new Date(from + days * DAY_MS);
            }
        }
        for (Map<String, Object> log : logs(deviceId)) {
            seconds -= ((Long) log.get("endTime") - (Long) log.get("startTime")) / 1000;
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("roomNo", room(deviceId));
        r.put("appId", mCallAppId);
        r.put("userId", deviceId);
        r.put("rtcToken", issue(deviceId, "rtc"));
        r.put("rtmToken", issue(deviceId, "rtm"));
        r.put("callForever", false);
        r.put("expirationDate", expiry == null ? null : iso(expiry));
        r.put("remainingCallTime", (int) Math.max(0, Math.min(Integer.MAX_VALUE, seconds)));
        return r;
    }

    private Object share(String deviceId, Map<String, String> p) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("roomNo", room(deviceId));
        s.put("q", random());
        s.put("video", Boolean.parseBoolean(p.get("isVideo")));
        s.put("languageCode", p.get("languageCode"));
        s.put("targetLanguageCode", p.get("targetLanguageCode"));
        mShares.put((String) s.get("roomNo"), s);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("roomNo", s.get("roomNo"));
        r.put("q", s.get("q"));
        return r;
    }

    private Object join(String deviceId, String roomNo) {
        Map<String, Object> s = mShares.get(roomNo);
        if (s == null) {
            throw new Refusal(400, "ROOM_NOT_FOUND", "no shared room " + roomNo);
        }
        Map<String, Object> r = new LinkedHashMap<>(s);
        r.remove("q");
        r.put("appId", mCallAppId);
        r.put("userId", deviceId);
        r.put("rtcToken", issue(deviceId, "rtc"));
        r.put("rtmToken", issue(deviceId, "rtm"));
        return r;
    }

    private Object uploadLog(String deviceId, Map<String, String> p) {
        Map<String, Object> log = new LinkedHashMap<>();
        log.put("deviceCallId", p.get("deviceCallId"));
        log.put("startTime", Long.parseLong(p.get("startTime")));
        log.put("endTime", Long.parseLong(p.get("endTime")));
        log.put("status", Integer.parseInt(p.get("status")));
        logs(deviceId).add(0, log);
        return ok();
    }

    private List<Map<String, Object>> logs(String deviceId) {
        return mCallLogs.computeIfAbsent(deviceId, k -> new ArrayList<>());
    }

    private List<JsonObject> packs(int category) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject pack : mPacks.values()) {
            if (pack.get("category").getAsInt() == category) {
                list.add(pack);
            }
        }
        return list;
    }

    private List<JsonObject> boughtPacks(String deviceId) {
        List<JsonObject> list = new ArrayList<>();
        for (Map<String, Object> o : orders(deviceId, null, "PAID")) {
            list.add(mPacks.get((String) o.get("subscriptionId")));
        }
        return list;
    }

    private Map<String, Object> placeOrder(String deviceId, String packId, int payType) {
        JsonObject pack = packId == null ? null : mPacks.get(packId);
        if (pack == null) {
            throw new Refusal(400, "INVALID_SUBSCRIPTION", "no pack " + packId);
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("orderNumber", "ON" + (++mSeq));
        o.put("deviceId", deviceId);
        o.put("subscriptionId", packId);
        o.put("description", pack.get("description").getAsString());
        o.put("category", pack.get("category").getAsInt());
        o.put("payType", payType);
        o.put("iapProductId", payType == 11 && pack.has("iapProductId") ? pack.get("iapProductId").getAsString() : null);
        o.put("realPrice", pack.get("realPrice").getAsString());
        o.put("currencyCode", pack.get("currencyCode").getAsString());
        o.put("status", "UNPAID");
        o.put("createTime", System.currentTimeMillis());
        mOrders.put((String) o.get("orderNumber"), o);
        return o;
    }

    private List<Map<String, Object>> orders(String deviceId, String category, String status) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : mOrders.values()) {
            if (o.get("deviceId").equals(deviceId) && (category == null || category.equals(String.valueOf(o.get("category"))))
                    && (status == null || status.equals(o.get("status")))) {
                list.add(0, o);
            }
        }
        return list;
    }

    /**
     * Records a Google Play purchase of an order only when Play holds it (playPurchase) for the
     * order's product and its token was not used before.
     */
    private Object verifyGoogle(String deviceId, Map<String, String> p) {
        Map<String, Object> o = mOrders.get(p.get("orderNumber"));
        String token = p.get("purchaseToken");
        if (o == null || !deviceId.equals(o.get("deviceId")) || o.get("iapProductId") == null
                || !o.get("iapProductId").equals(p.get("productId")) || !p.get("productId").equals(mPlayPurchases.get(token))
                || mUsedPurchaseTokens.contains(token)) {
            throw new Refusal(400, "PURCHASE_NOT_VERIFIED", "purchase not verified for order " + p.get("orderNumber"));
        }
        mUsedPurchaseTokens.add(token);
        markPaid(o);
        return o;
    }

    private void markPaid(Map<String, Object> order) {
        if (!"PAID".equals(order.get("status"))) {
            order.put("status", "PAID");
            order.put("paidTime", System.currentTimeMillis());
        }
    }

    private Object payPalConfirm(String deviceId, String orderNumber) {
        Map<String, Object> o = mOrders.get(orderNumber);
        if (o == null || !deviceId.equals(o.get("deviceId"))) {
            throw new Refusal(400, "ORDER_NOT_FOUND", "no order " + orderNumber);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", "PAID".equals(o.get("status")));
        r.put("orderNumber", orderNumber);
        r.put("status", o.get("status"));
        return r;
    }

    private Object bill(String deviceId) {
        BigDecimal total = BigDecimal.ZERO;
        List<Map<String, Object>> paid = orders(deviceId, null, "PAID");
        for (Map<String, Object> o : paid) {
            total = total.add(new BigDecimal((String) o.get("realPrice")));
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("userId", deviceId);
        r.put("totalAmount", total.toPlainString());
        r.put("orders", paid);
        return r;
    }

    private Object overview(String deviceId) {
        Map<String, Object> info = callInfo(deviceId);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("deviceId", deviceId);
        r.put("remainingCallTime", info.get("remainingCallTime"));
        r.put("expirationDate", info.get("expirationDate"));
        r.put("packCount", orders(deviceId, null, "PAID").size());
        return r;
    }

    private Object interfaceLog(String kind, String deviceId, Map<String, String> p) {
        Map<String, String> log = new LinkedHashMap<>(p);
        log.put("kind", kind);
        log.put("device", deviceId);
        mInterfaceLogs.add(log);
        return ok();
    }

    private static Map<String, Object> ok() {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", 0);
        r.put("msg", "ok");
        return r;
    }

    private static Map<String, Object> listOf(List<?> list) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("list", list);
        return r;
    }

    private static Map<String, Object> page(List<?> all, Map<String, String> p) {
        int index = Math.max(1, Integer.parseInt(p.get("pageIndex")));
        int size = Math.max(1, Integer.parseInt(p.get("pageSize")));
        int from = Math.min(all.size(), (index - 1) * size);
        Map<String, Object> r = listOf(new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
        r.put("total", all.size());
        return r;
    }

    private String random() {
        byte[] b = new byte[16];
        mRandom.nextBytes(b);
        return hex(b);
    }

    private static String iso(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    private static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02x", b));
        }
        return sb.toString();
    }
}
