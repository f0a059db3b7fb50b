/*
 * One page of the device's orders: a total plus a list of Item, each with order number,
 * description, payType, price and currency, status and createTime. Bill reuses Item for its own
 * orders.
 */
package link.zhidou.appdata.bean;

import java.util.List;

/**
 * A page of the device's orders.
 */
public class RechargeRecordsResp {
    /**
     * A separate field, and nothing here ties it to the size of list.
     */
    private int total;
    private List<Item> list;

    public int getTotal() {
        return total;
    }

    public List<Item> getList() {
        return list;
    }

    /**
     * One order of the page.
     */
    public static class Item {
        private String orderNumber;
        private String description;
        private int payType;
        private String realPrice;
        private String currencyCode;
        private String status;
        /**
         * createTime is a raw long, and no unit or conversion is applied here.
         */
        private long createTime;

        public String getOrderNumber() {
            return orderNumber;
        }

        public String getDescription() {
            return description;
        }

        public int getPayType() {
            return payType;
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

        public long getCreateTime() {
            return createTime;
        }
    }
}
