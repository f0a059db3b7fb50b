package link.zhidou.appdata.bean;

import java.util.List;

/**
 * The paid orders of a user and their sum.
 */
public class Bill {
    private String userId;
    private String totalAmount;
    private List<RechargeRecordsResp.Item> orders;

    public String getUserId() {
        return userId;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public List<RechargeRecordsResp.Item> getOrders() {
        return orders;
    }
}
