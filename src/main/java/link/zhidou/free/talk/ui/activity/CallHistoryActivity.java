/*
 * Shows stored call history records in a list: all of them, or only voice calls, or only video
 * calls, depending on whether and how the launching intent sets EXTRA_IS_VIDEO. initView turns
 * that extra into the nullable isVideo flag. initData and handleDeleteAll each map that flag to
 * the type filter passed to CallHistoryList queries. Loaded rows go into the shared records list,
 * which the inner adapter and view holder read and change through the static accessors at the end
 * of the class. initData uses binding, adapter and isVideo, so it depends on getContentView and
 * initView having run first.
 */
package link.zhidou.free.talk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import io.reactivex.Single;

import link.zhidou.app.base.BaseApp;
import link.zhidou.app.base.SingleToast;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.BaseActivity;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.beans.CallHistoryList;
import link.zhidou.free.talk.databinding.ActivityCallHistoryBinding;
import link.zhidou.free.talk.databinding.ActivityCallHistoryItemBinding;
import link.zhidou.free.talk.utils.DateUtils;
import link.zhidou.zdlibrary.log.LogUtils;
import link.zhidou.zdwidget.popup.SimpleEditDialog;
import link.zhidou.zdwidget.popup.SimpleMsgDialog;

import io.reactivex.disposables.Disposable;

public class CallHistoryActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_IS_VIDEO = "extra_is_video";

    /**
     * Starts the screen filtered to video calls when isVideo is true and to voice calls when
     * false. Nothing is launched while MApp reports this activity as already on top.
     */
    public static void startSelf(Context context, boolean isVideo) {
        if (!MApp.get().isActivityAtTop(CallHistoryActivity.class)) {
            Intent intent = new Intent(context, CallHistoryActivity.class);
            intent.putExtra(EXTRA_IS_VIDEO, isVideo);
            context.startActivity(intent);
        }
    }

    /**
     * Starts the screen without the type extra, so isVideo stays null and every call type is
     * listed and cleared.
     */
    public static void startSelf(Context context) {
        if (!MApp.get().isActivityAtTop(CallHistoryActivity.class)) {
            Intent intent = new Intent(context, CallHistoryActivity.class);
            context.startActivity(intent);
        }
    }

    public ActivityCallHistoryBinding binding;
    public CallHistoryAdapter adapter;
    /**
     * Backing list for the adapter. initData fills it, and the clear-all and per-row delete paths
     * empty or shrink it, each followed by the matching adapter notification.
     */
    public final List<CallHistoryList> records = new ArrayList<>();

    /**
     * Boxed so it can hold three states: null means no type filter, true means video, false means
     * voice.
     */
    public Boolean isVideo;
    public String selectedName = null;
    public static final String VOICE_TYPE = "voice";
    public static final String VIDEO_TYPE = "video";

    @Override
    public View getContentView() {
        coloredStatus(getResources().getColor(R.color.color_theme), false);
        binding = ActivityCallHistoryBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void initView() {
        // hasExtra is checked first, so the default true in getBooleanExtra never applies. Without
        // the check, a missing extra would become a video filter instead of null.
        if (getIntent().hasExtra(EXTRA_IS_VIDEO)) {
            isVideo = getIntent().getBooleanExtra(EXTRA_IS_VIDEO, true);
        } else {
            isVideo = null;
        }
        // With no filter the title keeps the text the layout gives it.
        if (isVideo != null) {
            binding.tvTitle.setText(isVideo ? R.string.call_history_video : R.string.call_history_voice);
        }
        binding.ivBack.setOnClickListener(this);
        binding.ivExport.setOnClickListener(this);
        binding.rvContent.setVerticalScrollBarEnabled(false);
        binding.rvContent.setHorizontalScrollBarEnabled(false);
        adapter = new CallHistoryAdapter();
        binding.rvContent.setLayoutManager(new LinearLayoutManager(this));
        binding.rvContent.setAdapter(adapter);
    }


    @Override
    public void initData() {
        // Maps the flag as handleDeleteAll does: null gives no type, true gives "video", false
        // gives "voice". These are the same strings bindData compares against callType.
        String type = null;
        if (isVideo == null) {
            type = null;
        } else if (isVideo) {
            type = VIDEO_TYPE;
        } else {
            type = VOICE_TYPE;
        }
        // The loading view stays up while the query runs; both subscribe callbacks hide it.
        binding.clytLoading.setVisibility(View.VISIBLE);
        binding.rvContent.setVisibility(View.GONE);
        binding.clytEmpty.setVisibility(View.VISIBLE);

        // The one-argument loadData reads every record under the list key, while the two-argument
        // form restricts it to the given type.
        Single<List<CallHistoryList>> dataSource = null;
        if (type == null) {
            dataSource = CallHistoryList.loadData("CALL_HISTORY_LIST");
        } else {
            dataSource = CallHistoryList.loadData("CALL_HISTORY_LIST", type);
        }
        // Copy that the lambda can capture, since type is reassigned above and is therefore not
        // effectively final.
        String finalType = type;
        // The callback returns a source whose value is logged as the deleted count; Single.just(0)
        // reports 0 when nothing was trimmed.
        addDisposable(dataSource.flatMap(data -> {
              log("vagueLoad--CallHistoryList " + data.toString());
            log("CallHistoryList data size " + data.size());
            // Switches between the list and the empty placeholder based on the loaded size.
            if (data.size() > 0) {
                binding.rvContent.setVisibility(View.VISIBLE);
                binding.clytEmpty.setVisibility(View.GONE);
            } else {
                binding.rvContent.setVisibility(View.GONE);
                binding.clytEmpty.setVisibility(View.VISIBLE);
            }
            // keep only the latest 1000 records and delete the older ones
            if (data.size() > 1000) {
                // Takes the head, as data is ordered newest first. With 1200 rows,
                // subList(0, 1000) keeps 1000, and records.get(999) is the oldest row kept.
                records.addAll(data.subList(0, 1000));
                // The inserted range starts at 0 and spans records.size(), which matches the rows
                // just added when records was empty beforehand.
                adapter.notifyItemRangeInserted(0, records.size());
                if (finalType == null) {
                    // The createTime of the oldest kept row is the cut-off. The filtered variant
                    // below also passes the list key and type, so the trim stays within that call
                    // type.
                    return CallHistoryList.deleteTimeBefore(records.get(999).createTime);
                }
                return CallHistoryList.deleteTimeBefore(records.get(999).createTime, "CALL_HISTORY_LIST", finalType);
            }
            records.addAll(data);
            adapter.notifyItemRangeInserted(0, records.size());
            return Single.just(0);
        }).subscribe(i -> {
            log("initData deleted " + i);
            binding.clytLoading.setVisibility(View.GONE);
        }, throwable -> {
            log("initData load failed : \n" + LogUtils.getCause(throwable));
            binding.clytLoading.setVisibility(View.GONE);
        }));
    }

    @Override
    public void initListener() {

        binding.floatingActionButtonTop.setOnClickListener(this);
        binding.floatingActionButtonBottom.setOnClickListener(this);
        binding.rvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Once scrolling stops, checks whether item 0 is laid out; findViewByPosition
                // gives null for positions not currently laid out. If it is laid out, the
                // back-to-top button is hidden. Otherwise that button is shown and the bottom
                // button is hidden.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View view = recyclerView.getLayoutManager().findViewByPosition(0);
                    if (view != null) {
                        if (binding.floatingActionButtonTop.getVisibility() == View.VISIBLE) {
                            binding.floatingActionButtonTop.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        if (binding.floatingActionButtonTop.getVisibility() == View.INVISIBLE) {
                            binding.floatingActionButtonTop.setVisibility(View.VISIBLE);
                            binding.floatingActionButtonBottom.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    binding.rvContent.canScrollVertically(-1);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The ivExport icon opens the clear-all confirmation.
        if (v == binding.ivBack) {
            finish();
        } else if (v == binding.ivExport) {
            handleDeleteAll();
        } else if (v == binding.floatingActionButtonTop) {
            binding.rvContent.smoothScrollToPosition(0);
        } else if (v == binding.floatingActionButtonBottom) {
            binding.rvContent.smoothScrollToPosition(records.size() - 1);
        }
    }

    @Override
    public void onBackPressed() {
        // When edit mode is on and the list has rows, the first back press leaves edit mode and
        // rebinds every row. Otherwise it closes the screen.
        if (editMode && adapter.getItemCount() > 0) {
            editMode = false;
            adapter.notifyItemRangeChanged(0, records.size());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void release() {
        super.release();
    }

    public boolean editMode = false;

    /**
     * Returns at once when there are no records. Otherwise it asks for confirmation, then clears
     * stored records with the same type filter as initData. Only after that does it empty the list
     * and show the empty view.
     */
    public final void handleDeleteAll() {
        if (records.size() <= 0) {
            return;
        }
        new SimpleMsgDialog(this)
                .setMessage(R.string.delete_record_prompt)
                .setNegativeButton(R.string.common_cancel, (dialog, which) -> {
                    dialog.dismiss();
                })
                .setPositiveButton(R.string.common_confirm, (dialog, which) -> {
                    String type = null;
                    if (isVideo == null) {
                        type = null;
                    } else if (isVideo) {
                        type = VIDEO_TYPE;
                    } else {
                        type = VOICE_TYPE;
                    }
                    Single<Integer> clearSource;
                    if (type == null) {
                        clearSource = CallHistoryList.clear("CALL_HISTORY_LIST");
                    } else {
                        clearSource = CallHistoryList.clear("CALL_HISTORY_LIST", type);
                    }
                    // The on-screen list is cleared only in the success callback, so a failed
                    // clear keeps the rows visible and only logs the error.
                    addDisposable(clearSource.subscribe(integer -> {
                        // The size is read before clear() so notifyItemRangeRemoved gets the real
                        // count of removed rows.
                        int oldSize = records.size();
                        records.clear();
                        adapter.notifyItemRangeRemoved(0, oldSize);
                        binding.rvContent.setVisibility(View.GONE);
                        binding.clytEmpty.setVisibility(View.VISIBLE);
                    }, throwable -> {
                        throwable.printStackTrace();
                        log("clear error : " + LogUtils.getCause(throwable));
                    }));
                    // The dialog closes right after subscribing, without waiting for the clear to
                    // finish.
                    dialog.dismiss();
                }).show();
    }

    /**
     * Holds one record row. A tap on the content area opens details, and the update and delete
     * buttons act on whichever record was bound last.
     */
    public class CallHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {
        public final ActivityCallHistoryItemBinding binding;
        public CallHistoryList record;

        public CallHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            binding = ActivityCallHistoryItemBinding.bind(itemView);
            binding.clytContent.setOnClickListener(this);
            binding.clytContent.setOnLongClickListener(this);
            binding.llDelete.setOnClickListener(this);
            binding.llUpdate.setOnClickListener(this);
        }

        private void bindData(int position) {
            // The record is kept so the click handlers act on the data currently shown in this
            // row.
            this.record = records.get(position);
            binding.tvName.setText(record.voiceName);
            // Any callType other than "voice", including null, gets the video icon.
            binding.imAvatar.setImageResource(VOICE_TYPE.equals(record.callType) ? R.mipmap.calls_ic_history_voice : R.mipmap.calls_ic_history_video);
            // format() reads the long as epoch milliseconds in UTC and shows minutes and seconds.
            // For example, 125000 ms reads "02:05"; whole hours, when present, are put in front.
            SimpleDateFormat format = new SimpleDateFormat("mm:ss", Locale.getDefault());
            // UTC stops the device time zone offset from shifting the minutes of the formatted
            // duration.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            binding.tvDate.setText(DateUtils.longToString(record.createTime));
            // For 3725000 ms, the duration is at least 3600000, so "1:" is prefixed; "mm:ss" then
            // gives "02:05", and the row shows "1:02:05".
            long duration = record.endTime - record.createTime;
            binding.tvDuration.setText((duration >= 3600000L ? (duration / 3600000L) + ":" : "") + format.format(duration));
        }

        @Override
        public void onClick(View v) {
            if (v == binding.clytContent) {
                // While a swipe menu is open, a tap closes it instead of opening details.
                if (getBinding(CallHistoryActivity.this).rvContent.isShowSlideView()) {
                    getBinding(CallHistoryActivity.this).rvContent.closeMenu();
                } else {
                    // Passes the record and position 0; the details screen picks them up from
                    // static fields set by launch.
                    CallHistoryDetailsActivity.launch(CallHistoryActivity.this, record, 0);
                }
            } else if (v == binding.llUpdate) {
                new SimpleEditDialog(CallHistoryActivity.this)
                        .setMaxLength(30)
                        .setMessage(R.string.common_save)
                        .setContentText(record.getVoiceName())
                        .setHintText(R.string.common_edt_input_file_name_hint)
                        .setNegativeButton(R.string.common_cancel, (dialog, content) -> {
                            dialog.dismiss();
                        })
                        .setPositiveButton(R.string.common_confirm, (dialog, content) -> {
                            // Trims the name and turns hyphens into underscores, so " team-call "
                            // becomes "team_call". An empty result shows the hint toast and
                            // returns without dismissing, so the dialog stays open.
                            String callName = content.trim().replaceAll("-", "_");
                            if (TextUtils.isEmpty(callName)) {
                                SingleToast.show(CallHistoryActivity.this, R.string.common_edt_input_file_name_hint);
                                return;
                            }
                            // The duplicate-name check runs synchronously in the click handler,
                            // before any update is sent.
                            if (CallHistoryList.isDuplicateData(callName)) {
                                SingleToast.show(CallHistoryActivity.this, R.string.name_presence_prompt);
                                return;
                            }

                            // Updates by record id. The in-memory voiceName changes only in the
                            // success callback, so a failed update keeps the old name on screen.
                            attachUpdateDisposable(CallHistoryActivity.this, CallHistoryList.updateAData(callName, record.id).subscribe(integer -> {
                                setEditMode(CallHistoryActivity.this,false);

                                record.voiceName = callName;
                                getAdapter(CallHistoryActivity.this).notifyItemRangeChanged(getAdapterPosition(), getRecords(CallHistoryActivity.this).size());
                                getAdapter(CallHistoryActivity.this).notifyItemChanged(getAdapterPosition());

                                SingleToast.show(BaseApp.getContext(), R.string.common_save_success);
                            }, throwable -> {
                                throwable.printStackTrace();
                                log("clear error : " + LogUtils.getCause(throwable));
                            }));
                            dialog.dismiss();
                        })
                        .show();
            } else if (v == binding.llDelete) {
                // The index is taken before removal so the adapter is told the row's old position.
                int indexRemove = getRecords(CallHistoryActivity.this).indexOf(record);
                getRecords(CallHistoryActivity.this).remove(record);
                // The list and adapter change at once without waiting for the store. The stored
                // row is deleted by voiceName rather than id, and a failure is only logged.
                attachDeleteDisposable(CallHistoryActivity.this, CallHistoryList.deleteAData(record.voiceName).subscribe(integer -> {
                }, throwable -> {
                    throwable.printStackTrace();
                    log("clear error : " + LogUtils.getCause(throwable));
                }));
                if (getRecords(CallHistoryActivity.this).size() <= 0) {
                    getBinding(CallHistoryActivity.this).clytEmpty.setVisibility(View.VISIBLE);
                    setEditMode(CallHistoryActivity.this,false);
                }
                getAdapter(CallHistoryActivity.this).notifyItemRemoved(indexRemove);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so it triggers no click.
            return true;
        }
    }

    /**
     * Holds no data of its own; the count and each row come from the activity's records list.
     */
    public class CallHistoryAdapter extends RecyclerView.Adapter<CallHistoryViewHolder> {
        @NonNull
        @Override
        public CallHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CallHistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_call_history_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CallHistoryViewHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            return getRecords(CallHistoryActivity.this).size();
        }
    }

    /**
     * Static helpers like this one let the inner holder and adapter reach activity fields and
     * register disposables with the activity.
     */
    @SuppressWarnings("unused")
    public static void attachUpdateDisposable(CallHistoryActivity v, Disposable d) {
        v.addDisposable(d);
    }

    @SuppressWarnings("unused")
    public static void attachDeleteDisposable(CallHistoryActivity v, Disposable d) {
        v.addDisposable(d);
    }

    @SuppressWarnings("unused")
    public static ActivityCallHistoryBinding getBinding(CallHistoryActivity v) {
        return v.binding;
    }

    @SuppressWarnings("unused")
    public static List getRecords(CallHistoryActivity activity) {
        return activity.records;
    }

    @SuppressWarnings("unused")
    public static boolean setEditMode(CallHistoryActivity activity, boolean enabled) {
        activity.editMode = enabled;
        return activity.editMode;
    }

    @SuppressWarnings("unused")
    public static CallHistoryAdapter getAdapter(CallHistoryActivity activity) {
        return activity.adapter;
    }

    public int updatingPosition = -1;
}
