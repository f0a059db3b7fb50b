/*
 * Base for screens that list saved records. A subclass supplies loading, naming, timing, deleting
 * and display for its record type, while this class runs the list, the empty notice and the switch
 * between the list and the detail panel. initView wires the adapter to records, and initData fills
 * records once loadRecords emits. Because the adapter reads records directly, every change to
 * records is made on the main thread and followed by an adapter notification. Back closes an open
 * detail panel before it leaves the screen.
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
import link.zhidou.free.talk.base.BaseActivity;
import link.zhidou.free.talk.databinding.ActivityRecordHistoryBinding;
import link.zhidou.free.talk.databinding.ItemRecordHistoryBinding;
import link.zhidou.free.talk.utils.DateUtils;
import link.zhidou.zdlibrary.log.LogUtils;

/**
 * A history screen: lists the saved records newest first, opens one in the detail panel on a tap,
 * and deletes one with its delete button.
 *
 * @param <E> a saved record
 */
public abstract class BaseHistoryActivity<E> extends BaseActivity implements View.OnClickListener {
    /**
     * Set by getContentView and used by every other method here, so getContentView must run before
     * them. It is public so that subclasses can reach the detail views in showRecord.
     */
    public ActivityRecordHistoryBinding binding;
    /**
     * Backing list of the adapter. List order is display order, so row n shows records.get(n).
     */
    public final List<E> records = new ArrayList<>();
    private final RecyclerView.Adapter<RecordHolder> mAdapter = new RecyclerView.Adapter<RecordHolder>() {
        @NonNull
        @Override
        public RecordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecordHolder(ItemRecordHistoryBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecordHolder holder, int position) {
            E record = records.get(position);
            // Each row shows the subclass's name for the record and its time formatted by
            // DateUtils.
            holder.binding.tvName.setText(getRecordName(record));
            holder.binding.tvDate.setText(DateUtils.longToString(getRecordTime(record)));
        }

        @Override
        public int getItemCount() {
            return records.size();
        }
    };

    /**
     * The screen title.
     */
    protected abstract int getTitleRes();

    /**
     * The saved records, newest first, delivered on the main thread.
     */
    protected abstract Single<List<E>> loadRecords();

    protected abstract String getRecordName(E record);

    protected abstract long getRecordTime(E record);

    /**
     * Removes the record from storage.
     */
    protected abstract void deleteRecord(E record);

    /**
     * Fills the detail panel (binding.tvDetail, binding.ivDetail) with the record.
     */
    protected abstract void showRecord(E record);

    @Override
    public View getContentView() {
        binding = ActivityRecordHistoryBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void initView() {
        binding.tvTitle.setText(getTitleRes());
        binding.ivBack.setOnClickListener(this);
        binding.rvContent.setLayoutManager(new LinearLayoutManager(this));
        binding.rvContent.setAdapter(mAdapter);
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initData() {
        // observeOn moves the result to the main thread even if loadRecords emits on another
        // thread, because the list and the views are changed below. The subscription is handed to
        // addDisposable.
        addDisposable(loadRecords().observeOn(AndroidSchedulers.mainThread()).subscribe(list -> {
            // Replaces the contents rather than appending, so loading again does not duplicate
            // rows.
            records.clear();
            records.addAll(list);
            mAdapter.notifyDataSetChanged();
            // The empty notice shows only when the loaded list has no records. A failed load is
            // only logged and leaves the notice as it was.
            binding.tvEmpty.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
        }, e -> log("load history failed : " + LogUtils.getCause(e))));
    }

    @Override
    public void onClick(View v) {
        if (v == binding.ivBack) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // When the detail panel is open, back closes it and shows the list again instead of
        // leaving the screen.
        if (binding.svDetail.getVisibility() == View.VISIBLE) {
            binding.svDetail.setVisibility(View.GONE);
            binding.rvContent.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    private class RecordHolder extends RecyclerView.ViewHolder {
        final ItemRecordHistoryBinding binding;

        RecordHolder(ItemRecordHistoryBinding itemBinding) {
            super(itemBinding.getRoot());
            this.binding = itemBinding;
            itemBinding.getRoot().setOnClickListener(v -> {
                // Clears the previous record's text and image first. A showRecord that sets only
                // one of them then cannot leave the other one over from an earlier record.
                BaseHistoryActivity.this.binding.tvDetail.setText(null);
                BaseHistoryActivity.this.binding.ivDetail.setImageDrawable(null);
                showRecord(records.get(getAdapterPosition()));
                BaseHistoryActivity.this.binding.rvContent.setVisibility(View.GONE);
                BaseHistoryActivity.this.binding.svDetail.setVisibility(View.VISIBLE);
            });
            itemBinding.ivDelete.setOnClickListener(v -> {
                // The position is read at click time, not at bind time, because earlier deletions
                // shift the rows. NO_POSITION means the row has no current adapter position, so
                // the click is ignored.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Removes the record from the list first, then from storage. It then notifies the
                // adapter with the same index so the adapter's count matches records.
                deleteRecord(records.remove(position));
                mAdapter.notifyItemRemoved(position);
                BaseHistoryActivity.this.binding.tvEmpty.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
            });
        }
    }
}
