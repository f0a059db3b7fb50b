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

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import link.zhidou.appdata.DataManager;
import link.zhidou.appdata.bean.DeviceLoginResp;
import link.zhidou.appdata.bean.RechargeRecordsResp;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.BaseActivity;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.databinding.ActivityRecordListBinding;
import link.zhidou.free.talk.databinding.ItemRecordBinding;
import link.zhidou.free.talk.utils.DateUtils;

/**
 * 充值记录: the call-package orders the backend holds for the logged-in device.
 */
public class RechargeDetailsActivity extends BaseActivity<ActivityRecordListBinding> {
    private final List<RechargeRecordsResp.Item> mRecords = new ArrayList<>();

    public static void startSelf(Context context) {
        context.startActivity(new Intent(context, RechargeDetailsActivity.class));
    }

    @Override
    public View getContentView() {
        mBinding = ActivityRecordListBinding.inflate(getLayoutInflater());
        return mBinding.getRoot();
    }

    @Override
    public void initView() {
        mBinding.tvTitle.setText(R.string.recharge_details_title);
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
                RechargeRecordsResp.Item record = mRecords.get(position);
                item.tvName.setText(record.getDescription());
                item.tvDate.setText(DateUtils.longToString(record.getCreateTime()));
                item.tvValue.setText(record.getRealPrice() + " " + record.getCurrencyCode() + "\n" + record.getStatus());
            }

            @Override
            public int getItemCount() {
                return mRecords.size();
            }
        });
    }

    /**
     * Loads the device's call-package orders (category 2), newest as the backend sends them.
     */
    @Override
    public void initData() {
        DeviceLoginResp loginResp = MApp.getDeviceDelegate().getLoginResult("kb");
        if (loginResp == null) {
            mBinding.clytEmpty.setVisibility(View.VISIBLE);
            return;
        }
        addDisposable(DataManager.from(MApp.get()).rechargeRecords(loginResp, 1, 100, 2, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    if (resp.getList() != null) {
                        mRecords.addAll(resp.getList());
                    }
                    mBinding.rvContent.getAdapter().notifyDataSetChanged();
                    mBinding.clytEmpty.setVisibility(mRecords.isEmpty() ? View.VISIBLE : View.GONE);
                }, throwable -> {
                    log("rechargeRecords failed: " + throwable);
                    mBinding.clytEmpty.setVisibility(View.VISIBLE);
                }));
    }
}
