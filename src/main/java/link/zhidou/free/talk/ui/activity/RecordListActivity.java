/*
 * Base screen for record lists held by the backend. A subclass supplies the title, load to fetch
 * records for the device login, and bind to fill one item_record row. initView sets up a
 * RecyclerView whose adapter reads the shared mRecords list. initData then gets the login, runs
 * load on the io scheduler and fills mRecords on the main thread. The empty view shows when there
 * is no login, when the load fails or when it returns nothing.
 */
package link.zhidou.free.talk.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import link.zhidou.appdata.bean.DeviceLoginResp;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.BaseActivity;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.databinding.ActivityRecordListBinding;
import link.zhidou.free.talk.databinding.ItemRecordBinding;

/**
 * A list of records the backend holds for the logged-in device, one item_record row each; empty
 * without a login or when the backend fails.
 */
public abstract class RecordListActivity<T> extends BaseActivity<ActivityRecordListBinding> {
    /**
     * Changed only on the main thread in initData. The adapter reads it for both the count and the
     * rows, so any change must be followed by notifyDataSetChanged.
     */
    private final List<T> mRecords = new ArrayList<>();

    /**
     * The screen's title.
     */
    protected abstract int titleRes();

    /**
     * The device's records, in the order the backend sends them.
     */
    protected abstract Single<List<T>> load(DeviceLoginResp loginResp);

    /**
     * Fills a row with the record.
     */
    protected abstract void bind(ItemRecordBinding item, T record);

    @Override
    public View getContentView() {
        mBinding = ActivityRecordListBinding.inflate(getLayoutInflater());
        return mBinding.getRoot();
    }

    @Override
    public void initView() {
        mBinding.tvTitle.setText(titleRes());
        mBinding.ivBack.setOnClickListener(v -> finish());
        mBinding.rvContent.setLayoutManager(new LinearLayoutManager(this));
        mBinding.rvContent.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Rows are plain holders around item_record; the view binding is created again on
                // every bind at 182 rather than kept in the holder.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_record, parent, false)) {};
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                bind(ItemRecordBinding.bind(holder.itemView), mRecords.get(position));
            }

            @Override
            public int getItemCount() {
                return mRecords.size();
            }
        });
    }

    @Override
    public void initData() {
        // Without a login result for "kb", nothing is loaded and only the empty view is shown.
        DeviceLoginResp loginResp = MApp.getDeviceDelegate().getLoginResult("kb");
        if (loginResp == null) {
            mBinding.clytEmpty.setVisibility(View.VISIBLE);
            return;
        }
        addDisposable(load(loginResp)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(records -> {
                    // The loaded records are appended and the adapter redrawn; the empty view then
                    // follows the list's size.
                    mRecords.addAll(records);
                    mBinding.rvContent.getAdapter().notifyDataSetChanged();
                    mBinding.clytEmpty.setVisibility(mRecords.isEmpty() ? View.VISIBLE : View.GONE);
                }, throwable -> {
                    // A failed load only logs and shows the empty view; the list keeps what it
                    // already held.
                    log(getClass().getSimpleName() + " load failed: " + throwable);
                    mBinding.clytEmpty.setVisibility(View.VISIBLE);
                }));
    }
}
