/*
 * Shows the logged-in device's call logs on top of RecordListActivity: load fetches them from the
 * backend, and bind fills one row per log with its call id, start date and duration. The base
 * class supplies the login, runs load off the main thread and then calls bind for each row.
 */
package link.zhidou.free.talk.ui.activity;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.reactivex.Single;
import link.zhidou.appdata.DataManager;
import link.zhidou.appdata.bean.DeviceLoginResp;
import link.zhidou.appdata.bean.PaginationQueryLogsBean;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.databinding.ItemRecordBinding;
import link.zhidou.free.talk.utils.DateUtils;

/**
 * 通话记录: the call logs the backend holds for the logged-in device.
 */
public class RecordCallActivity extends RecordListActivity<PaginationQueryLogsBean.Item> {

    public static void startSelf(Context context) {
        context.startActivity(new Intent(context, RecordCallActivity.class));
    }

    @Override
    protected int titleRes() {
        return R.string.call_records_title;
    }

    /**
     * The device's call logs, in the order the backend sends them.
     */
    @Override
    protected Single<List<PaginationQueryLogsBean.Item>> load(DeviceLoginResp loginResp) {
        // A response whose list is null becomes an empty list, so the base class shows its empty
        // view rather than the failure path.
        return DataManager.from(MApp.get()).paginationQueryLogs(loginResp, 1, 100)
                .map(resp -> resp.getList() != null ? resp.getList() : Collections.emptyList());
    }

    @Override
    protected void bind(ItemRecordBinding item, PaginationQueryLogsBean.Item record) {
        // Whole seconds, clamped at 0 when the end is before the start; e.g. start 1000 and end
        // 126500 give 125 s, shown at 48 as "2:05".
        long seconds = Math.max(0, record.getEndTime() - record.getStartTime()) / 1000;
        item.tvName.setText(record.getDeviceCallId());
        item.tvDate.setText(DateUtils.longToString(record.getStartTime()));
        item.tvValue.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
    }
}
