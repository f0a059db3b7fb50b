/*
 * Declares the Retrofit endpoints for device login, tokens, calls, orders, payments and usage
 * data, which ApiFactory.create turns into a working proxy. Methods returning Single or Observable
 * are adapted by the RxJava2 call adapter and send their request when subscribed; the Call
 * variants are run with execute or enqueue instead. Most device endpoints authenticate with
 * deviceId, salt and sign sent as form fields or query parameters, while the account-style
 * endpoints send Authorization and appId headers. Each path begins with a slash, so Retrofit
 * resolves it against the host root of the base URL and drops any path segment the base URL
 * carries.
 */
package link.zhidou.appdata;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import io.reactivex.Observable;
import io.reactivex.Single;

import link.zhidou.appdata.bean.AccessTokenResp;
import link.zhidou.appdata.bean.Bill;
import link.zhidou.appdata.bean.CallJoinBean;
import link.zhidou.appdata.bean.CallRoomInfo;
import link.zhidou.appdata.bean.DeviceLoginResp;
import link.zhidou.appdata.bean.DogTokenResp;
import link.zhidou.appdata.bean.LogCallResp;
import link.zhidou.appdata.bean.Overview;
import link.zhidou.appdata.bean.PaginationQueryLogsBean;
import link.zhidou.appdata.bean.PayWebViewResponseModel;
import link.zhidou.appdata.bean.PaypalNonceFeedback;
import link.zhidou.appdata.bean.PlaceAnOrderResp;
import link.zhidou.appdata.bean.PurchasablePacks;
import link.zhidou.appdata.bean.RechargeRecordsResp;
import link.zhidou.appdata.bean.ShareBean;
import link.zhidou.appdata.bean.UserPacks;

public interface Apis {

    /**
     * 获取呼叫 token
     * @param deviceId 设备id
     * @param salt 随机字符串
     * @param sign 签名
     */
    @FormUrlEncoded
    @POST("/cloud-device/device/call_tokens")
    Single<AccessTokenResp> callToken(@Field("deviceId") String deviceId, @Field("salt") String salt, @Field("sign") String sign);

    /**
     * Same request as callToken, but as a plain Call. execute() blocks the calling thread and
     * returns a Response, so it must not run on the Android main thread; enqueue() delivers the
     * result to a callback instead. Each Call can be executed once, and clone() gives a fresh one
     * for a retry.
     */
    @FormUrlEncoded
    @POST("/cloud-device/device/call_tokens")
    Call<AccessTokenResp> callTokenSync(@Field("deviceId") String deviceId, @Field("salt") String salt, @Field("sign") String sign);

    /**
     * 获取设备 token
     * @param deviceId 设备id
     * @param salt 随机字符串
     * @param sign 签名
     */
    @FormUrlEncoded
    @POST("/cloud-device/device/tokens")
    Single<AccessTokenResp> deviceToken(@Field("deviceId") String deviceId, @Field("salt") String salt, @Field("sign") String sign);

    /**
     * Blocking twin of deviceToken, posting the same three signed form fields. The Call can be
     * executed inline, which a Single cannot do without a subscription.
     */
    @FormUrlEncoded
    @POST("/cloud-device/device/tokens")
    Call<AccessTokenResp> deviceTokenSync(@Field("deviceId") String deviceId, @Field("salt") String salt, @Field("sign") String sign);

    /**
     * 登陆接口
     * @param appId 应用id
     * @param salt 随机字符串
     * @param sign 签名
     */
    @FormUrlEncoded
    @POST("/cloud-device/device/login")
    Single<DeviceLoginResp> deviceLogin(@Field("appId") String appId, @Field("salt") String salt, @Field("sign") String sign,
                                        @Field("deviceName") String deviceName, @Field("type") String type, @Field("phoneId") String phoneId,
                             @Field("model") String model, @Field("phoneModel") String phoneModel, @Field("phoneUuid") String phoneUuid);




    /**
     * 获取设备 token
     */
    @FormUrlEncoded
    @POST("/cloud-device/device/getDeviceToken")
    Observable<DogTokenResp> getDeviceToken(@Field("pid") String pid, @Field("key") String key, @Field("androidId") String androidId, @Field("type") String type);


    /**
     * 终端接口错误信息上报
     */
    @Headers({
            "Content-type:application/json;charset=utf-8",
            "Accept:application/json"
    })
    @POST("/cloud-device/interface/log/error")
    Observable<LogCallResp> errorLog(@Header("Authorization")String authorization, @Header("appId")String appId, @Body RequestBody params);

    /**
     * 获取订单预览
     * @param commodityTemplateId 商品模板ID
     */
    @POST("/cloud-order/order/addOrder")
    Observable<PayWebViewResponseModel> getPreOrder(@Header("Authorization")String authorization,@Header("appId")String appId, @Query("commodityTemplateId") String commodityTemplateId, @Query("commodityType") String commodityType, @Query("payType")String payType);

    /**
     * Paypal 确认付款
     * @param queryNonce nonce在paypal支付结束后回调返回
     * @param orderNo  订单号在支付预览接口里返回
     */
    @POST("/cloud-order/order/PayPal/confirmPayment")
    Observable<PaypalNonceFeedback> payPalConfirmPayment(@Header("Authorization")String authorization,@Header("appId")String appId, @Query("nonce") String queryNonce, @Query("orderNumber") String orderNo);

    /**
     * 终端接口成功信息上报
     */
    @Headers({
            "Content-type:application/json;charset=utf-8",
            "Accept:application/json"
    })
    @POST("/cloud-device/interface/log/success")
    Observable<LogCallResp> successLog(@Header("Authorization")String authorization, @Header("appId")String appId, @Body RequestBody params);

    /**
     * 创建订单
     */
    @FormUrlEncoded
    @POST("/cloud-order/v1/orders")
    Single<PlaceAnOrderResp> placeAnOrder(@Field("deviceId") String deviceId, @Field("salt") String salt, @Field("sign") String sign, @Field("subscriptionId") String subscriptionId
            , @Field("payType") int payType, @Field("description") String description);

    /**
     * 创建订单
     */
    @POST("/cloud-order/v1/orders")
    Single<PlaceAnOrderResp> placeAnOrderForm(@Body RequestBody params);

    /**
     * Reads order history from the same path that placeAnOrder posts to; only GET versus POST
     * tells the two apart. Everything travels as query parameters, including salt and sign, so
     * they appear in the URL. pageIndex and pageSize are ints sent as decimal text: pageIndex 2
     * with pageSize 20 gives pageIndex=2&pageSize=20. status is a String, and a null value is left
     * out of the query entirely.
     */
    @GET("/cloud-order/v1/orders")
    Single<RechargeRecordsResp> rechargeRecords(@Query("deviceId") String deviceId, @Query("salt") String salt, @Query("sign") String sign, @Query("pageIndex") int pageIndex
            , @Query("pageSize") int pageSize, @Query("category") int category, @Query("status") String status);

    /**
     * 订阅接口
     * @param deviceId 设备id
     * @param sign 签名
     * @param category 订阅包类型
     * @param playType 设备类型
     */
    @GET("/cloud-resource-template/v1/subscriptions")
    Single<ResponseBody> subscriptions(@Query("deviceId") String deviceId, @Query("salt") String salt, @Query("sign") String sign, @Query("category") int category
            , @Query("playType") int playType);

    /**
     * GooglePay 确认付款
     * @param deviceId 设备id
     * @param sign 签名
     */
    @FormUrlEncoded
    @POST("/cloud-order/v1/orders/google")
    Single<ResponseBody> verifyGoogleInAppPurchase(@Field("deviceId") String deviceId, @Field("salt") String salt, @Field("sign") String sign, @Field("orderNumber") String orderNumber,
                                                   @Field("purchaseToken") String purchaseToken, @Field("pkgName") String pkgName, @Field("productId") String productId);


    /**
     * 分享呼叫
     * @param deviceId 设备id
     * @param sign 签名
     * @param isVideo 是否视频呼
     * @param languageCode 呼叫的语言
     * @param targetLanguageCode 呼叫的目标语言
     */
    @FormUrlEncoded
    @POST("/cloud-device/call/share")
    Single<ShareBean> share(@Field("deviceId") String deviceId, @Field("salt") String salt, @Field("sign") String sign, @Field("isVideo") boolean isVideo,
                            @Field("languageCode") String languageCode, @Field("targetLanguageCode") String targetLanguageCode);

    /**
     * 呼叫接口
     */
    @FormUrlEncoded
    @POST("/cloud-device/call/info")
    Single<CallRoomInfo> callInfo(@Field("deviceId") String deviceId, @Field("salt") String salt, @Field("sign") String sign);

    /**
     * 上传呼叫记录
     */
    @FormUrlEncoded
    @POST("/cloud-device/call/logs")
    Single<ResponseBody> callUploadLogs(@Field("deviceId") String deviceId, @Field("salt") String salt, @Field("sign")String sign, @Field("deviceCallId")String deviceCallId,
                                        @Field("startTime")Long startTime, @Field("endTime")Long endTime, @Field("status")int status);

    /**
     * 加入呼叫房间
     * @param roomNo 房间号
     */
    @POST("/cloud-device/call/join")
    Single<CallJoinBean> join(@Query("deviceId") String deviceId, @Query("salt") String salt, @Query("sign") String sign, @Query("roomNo") String roomNo);

    /**
     * 获取套餐列表
     */
    @GET("/cloud-resource-template/voice-package/package-templates/device")
    Observable<PurchasablePacks> getPurchasablePacks(@Header("Authorization")String authorization, @Header("appId")String appId, @Header("Accept-Language") String acceptLanguage);

    /**
     * 获取资源包列表
     */
    @GET("/cloud-resource-template/voice-package/packages")
    Observable<UserPacks> getUserPacks(@Header("Authorization")String authorization, @Header("appId")String appId);

    /**
     * 获取总览
     */
    @GET("/cloud-device/device/overview")
    Observable<Overview> getOverview(@Header("Authorization")String authorization, @Header("appId")String appId);


    /**
     * 获取账单总览
     */
    @POST("/cloud-order/order/getBill")
    Observable<Bill> getBill(@Header("Authorization")String authorization, @Header("appId")String appId, @Query("userId") String userId);

    /**
     * 获取呼叫记录
     * @param deviceId 设备id
     * @param salt 字符串
     * @param sign 签名
     * @param pageIndex 页
     * @param pageSize 每页数量
     */
    @GET("/cloud-device/call/logs")
    Single<PaginationQueryLogsBean> paginationQueryLogs(@Query("deviceId") String deviceId, @Query("salt") String salt, @Query("sign") String sign,
                                                        @Query("pageIndex") String pageIndex, @Query("pageSize") String pageSize);

    /**
     * 刷新 token
     * @param deviceId 设备id
     * @param salt 随机字符串
     * @param sign 签名
     */
    @FormUrlEncoded
    @POST("/cloud-device/device/rt_tokens")
    Single<AccessTokenResp> rtToken(@Field("deviceId") String deviceId, @Field("salt") String salt, @Field("sign") String sign);
    /**
     * 刷新 token
     * @param deviceId 设备id
     * @param salt 随机字符串
     * @param sign 签名
     */
    @FormUrlEncoded
    @POST("/cloud-device/device/rt_tokens")
    Call<AccessTokenResp> rtTokenSync(@Field("deviceId") String deviceId, @Field("salt") String salt, @Field("sign") String sign);

    /**
     * Posts to rtt_tokens, a path separate from rt_tokens above, with the same deviceId, salt and
     * sign fields and the same AccessTokenResp response type.
     */
    @FormUrlEncoded
    @POST("/cloud-device/device/rtt_tokens")
    Single<AccessTokenResp> rttToken(@Field("deviceId") String deviceId, @Field("salt") String salt, @Field("sign") String sign);

    /**
     * Call variant of rttToken for a blocking execute() or a callback through enqueue(), with the
     * single-use rule of every Retrofit Call.
     */
    @FormUrlEncoded
    @POST("/cloud-device/device/rtt_tokens")
    Call<AccessTokenResp> rttTokenSync(@Field("deviceId") String deviceId, @Field("salt") String salt, @Field("sign") String sign);


}
