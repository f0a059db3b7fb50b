/*
 * One page of call logs: a total and the Item records on this page, with getters only.
 */
package link.zhidou.appdata.bean;

import java.util.List;

/**
 * A page of the device's call logs.
 */
public class PaginationQueryLogsBean {
    /**
     * total is a separate field, and nothing here ties it to the size of list.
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
     * One record of the page.
     */
    public static class Item {
        private String deviceCallId;
        /**
         * Start and end times are raw longs; no conversion happens in this class.
         */
        private long startTime;
        private long endTime;
        private int status;

        public String getDeviceCallId() {
            return deviceCallId;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public int getStatus() {
            return status;
        }
    }
}
