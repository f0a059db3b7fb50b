/*
 * Fills the hooks of RecordListActivity for recharge orders. load fetches the orders the backend
 * holds for the logged-in device, and bind writes each order's description, creation time, price
 * and status into a row.
 */
package link.zhidou.free.talk.ui.activity;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.List;

import io.reactivex.Single;
import link.zhidou.appdata.DataManager;
import link.zhidou.appdata.bean.DeviceLoginResp;
import link.zhidou.appdata.bean.RechargeRecordsResp;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.databinding.ItemRecordBinding;
import link.zhidou.free.talk.utils.DateUtils;

/**
 * 充值记录: the call-package orders the backend holds for the logged-in device.
 */
public class RechargeDetailsActivity extends RecordListActivity<RechargeRecordsResp.Item> {

    public static void startSelf(Context context) {
        context.startActivity(new Intent(context, RechargeDetailsActivity.class));
    }

    @Override
    protected int titleRes() {
        return R.string.recharge_details_title;
    }

    /**
     * The device's call-package orders (category 2), newest as the backend sends them.
     */
    @Override
    protected Single<List<RechargeRecordsResp.Item>> load(DeviceLoginResp loginResp) {
        // The arguments after loginResp are passed exactly as given. A null list in the response
        // becomes an empty list, so bind never receives a null list.
        return DataManager.from(MApp.get()).rechargeRecords(loginResp, 1, 100, 2, null)
                .map(resp -> resp.getList() != null ? resp.getList() : Collections.emptyList());
    }

    @Override
    protected void bind(ItemRecordBinding item, RechargeRecordsResp.Item record) {
        item.tvName.setText(record.getDescription());
        item.tvDate.setText(DateUtils.longToString(record.getCreateTime()));
        // Price and currency share the first line, and the status goes on a second line. Any null
        // object value here is printed as the text "null".
        item.tvValue.setText(record.getRealPrice() + " " + record.getCurrencyCode() + "\n" + record.getStatus());
    }
}
