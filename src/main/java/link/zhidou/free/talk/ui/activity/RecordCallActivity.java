package link.zhidou.free.talk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import link.zhidou.appdata.DataManager;
import link.zhidou.appdata.bean.DeviceLoginResp;
import link.zhidou.appdata.bean.PaginationQueryLogsBean;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.BaseActivity;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.databinding.ActivityRecordListBinding;
import link.zhidou.free.talk.databinding.ItemRecordBinding;
import link.zhidou.free.talk.utils.DateUtils;

/**
 * 通话记录: the call logs the backend holds for the logged-in device.
 */
public class RecordCallActivity extends BaseActivity<ActivityRecordListBinding> {
    private final List<PaginationQueryLogsBean.Item> mRecords = new ArrayList<>();

    public static void startSelf(Context context) {
        context.startActivity(new Intent(context, RecordCallActivity.class));
    }

    @Override
    public View getContentView() {
        mBinding = ActivityRecordListBinding.inflate(getLayoutInflater());
        return mBinding.getRoot();
    }

    @Override
    public void initView() {
        mBinding.tvTitle.setText(R.string.call_records_title);
        mBinding.ivBack.setOnClickListener(v -> finish());
        mBinding.rvContent.setLayoutManager(new LinearLayoutManager(this));
        mBinding.rvContent.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_record, parent, false)) {};
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ItemRecordBinding item = ItemRecordBinding.bind(holder.itemView);
                PaginationQueryLogsBean.Item record = mRecords.get(position);
                long seconds = Math.max(0, record.getEndTime() - record.getStartTime()) / 1000;
                item.tvName.setText(record.getDeviceCallId());
                item.tvDate.setText(DateUtils.longToString(record.getStartTime()));
                item.tvValue.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
            }

            @Override
            public int getItemCount() {
                return mRecords.size();
            }
        });
    }

    /**
     * Loads the device's call logs, in the order the backend sends them.
     */
    @Override
    public void initData() {
        DeviceLoginResp loginResp = MApp.getDeviceDelegate().getLoginResult("kb");
        if (loginResp == null) {
            mBinding.clytEmpty.setVisibility(View.VISIBLE);
            return;
        }
        addDisposable(DataManager.from(MApp.get()).paginationQueryLogs(loginResp, 1, 100)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    if (resp.getList() != null) {
                        mRecords.addAll(resp.getList());
                    }
                    mBinding.rvContent.getAdapter().notifyDataSetChanged();
                    mBinding.clytEmpty.setVisibility(mRecords.isEmpty() ? View.VISIBLE : View.GONE);
                }, throwable -> {
                    log("paginationQueryLogs failed: " + throwable);
                    mBinding.clytEmpty.setVisibility(View.VISIBLE);
                }));
    }
}
