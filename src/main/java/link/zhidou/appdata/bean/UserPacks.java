package link.zhidou.appdata.bean;

import java.util.List;

/**
 * The packs the device has bought.
 */
public class UserPacks {
    private List<GetPackageResp> list;

    public List<GetPackageResp> getList() {
        return list;
    }
}
