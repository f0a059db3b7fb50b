package link.zhidou.appdata.bean;

import java.util.List;

/**
 * The packs a device may buy.
 */
public class PurchasablePacks {
    private List<GetPackageResp> list;

    public List<GetPackageResp> getList() {
        return list;
    }
}
