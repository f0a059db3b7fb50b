package link.zhidou.appdata.bean;

/**
 * Pre-order of a commodity paid on a web page, with its price.
 */
public class PayWebViewResponseModel {
    private String orderNumber;
    private String realPrice;

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getRealPrice() {
        return realPrice;
    }

    @Override
    public String toString() {
        return "PayWebViewResponseModel{orderNumber=" + orderNumber + ", realPrice=" + realPrice + "}";
    }
}
