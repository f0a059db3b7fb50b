package link.zhidou.zdpay;

/**
 * 支付方式
 */
public interface BasePayMethod {
    /**
     * Starts the payment; the result arrives through the method's OnPayListener and the
     * ACTION_PAY_RESULT broadcast.
     */
    BasePayMethod pay();

    /**
     * The pay type sent with the result broadcast (1 WeChat, 2 Alipay, 3 PayPal, 11 Google Play).
     */
    int getPayType();

    /**
     * Consumes what the payment bought, where the method needs it.
     */
    void consume(Object... args);

    /**
     * Frees the method's connections; later callbacks are dropped.
     */
    void release();
}
