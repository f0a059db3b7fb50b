package link.zhidou.zdpay.bean;

/**
 * The fields of a Play purchase's original JSON that link it to this app and to an order.
 */
public class GooglePayRequestJson {
    public String packageName;
    public String productId;
    public String obfuscatedAccountId;
}
