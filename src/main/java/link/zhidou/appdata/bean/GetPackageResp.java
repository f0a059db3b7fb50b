/*
 * Describes one call pack on offer: its id and description, the real and suggested prices with
 * their currency, the in-app product id, a category, callSeconds and days. It has getters only,
 * and toString lists all nine fields.
 */
package link.zhidou.appdata.bean;

/**
 * A call pack offered by the backend (an element of the subscriptions array).
 */
public class GetPackageResp {
    private String id;
    private String description;
    /**
     * Prices are kept as text beside currencyCode, so any sum or comparison needs parsing by the
     * caller.
     */
    private String realPrice;
    private String suggestedPrice;
    private String currencyCode;
    private String iapProductId;
    /**
     * category, callSeconds and days are primitive ints and read 0 when never set.
     */
    private int category;
    private int callSeconds;
    private int days;

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getRealPrice() {
        return realPrice;
    }

    public String getSuggestedPrice() {
        return suggestedPrice;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getIapProductId() {
        return iapProductId;
    }

    public int getCategory() {
        return category;
    }

    public int getCallSeconds() {
        return callSeconds;
    }

    public int getDays() {
        return days;
    }

    @Override
    public String toString() {
        return "GetPackageResp{id=" + id + ", description=" + description + ", realPrice=" + realPrice + ", suggestedPrice=" + suggestedPrice + ", currencyCode=" + currencyCode + ", iapProductId=" + iapProductId + ", category=" + category + ", callSeconds=" + callSeconds + ", days=" + days + "}";
    }
}
