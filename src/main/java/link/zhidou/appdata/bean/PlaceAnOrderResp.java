/*
 * An order placed for a pack: the order number, the subscription it buys, a payType code, the
 * in-app product id, the price with its currency, and a status. It has getters only, and toString
 * shows all seven fields.
 */
package link.zhidou.appdata.bean;

/**
 * An order placed for a pack, its price and, for Google Play, the product to buy.
 */
public class PlaceAnOrderResp {
    private String orderNumber;
    private String subscriptionId;
    /**
     * payType is a bare int code, and its values are not defined in this class.
     */
    private int payType;
    private String iapProductId;
    /**
     * The price stays text beside currencyCode, so callers parse it if they compute with it.
     */
    private String realPrice;
    private String currencyCode;
    private String status;

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public int getPayType() {
        return payType;
    }

    public String getIapProductId() {
        return iapProductId;
    }

    public String getRealPrice() {
        return realPrice;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "PlaceAnOrderResp{orderNumber=" + orderNumber + ", subscriptionId=" + subscriptionId + ", payType=" + payType + ", iapProductId=" + iapProductId + ", realPrice=" + realPrice + ", currencyCode=" + currencyCode + ", status=" + status + "}";
    }
}
