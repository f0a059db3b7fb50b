package link.zhidou.zdpay.bean;

/**
 * 谷歌支付记录: one completed Play purchase of this app.
 */
public class GooglePayRecord {
    /** The order number the purchase was bought for. */
    public final String orderNumber;
    public final String purchaseToken;
    public final String productId;
    public final long purchaseTime;
    /** The cached price of the product, or null. */
    public final Product product;

    public GooglePayRecord(String orderNumber, String purchaseToken, String productId, long purchaseTime,
                           Product product) {
        this.orderNumber = orderNumber;
        this.purchaseToken = purchaseToken;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.product = product;
    }
}
