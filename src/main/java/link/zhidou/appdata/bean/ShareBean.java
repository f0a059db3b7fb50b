package link.zhidou.appdata.bean;

/**
 * A shared call room: its number and the link token q.
 */
public class ShareBean {
    private String roomNo;
    private String q;

    public String getRoomNo() {
        return roomNo;
    }

    public String getQ() {
        return q;
    }

    @Override
    public String toString() {
        return "ShareBean{roomNo=" + roomNo + ", q=" + q + "}";
    }
}
