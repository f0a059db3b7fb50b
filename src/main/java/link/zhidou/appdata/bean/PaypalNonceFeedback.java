/*
 * Result of confirming a PayPal payment: a success flag, the order number and a status string. It
 * has getters only, and toString shows all three.
 */
package link.zhidou.appdata.bean;

/**
 * Answer to a PayPal payment confirmation.
 */
public class PaypalNonceFeedback {
    /**
     * Primitive, so it reads false when never set.
     */
    private boolean success;
    private String orderNumber;
    private String status;

    public boolean isSuccess() {
        return success;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "PaypalNonceFeedback{success=" + success + ", orderNumber=" + orderNumber + ", status=" + status + "}";
    }
}
