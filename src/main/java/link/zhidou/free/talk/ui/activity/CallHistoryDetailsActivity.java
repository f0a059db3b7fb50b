/*
 * Shows the transcript of one saved call as a list of original and translated text pairs, and can
 * write that transcript to a file and share it. The record arrives through static fields set by
 * launch, not through the intent. initView reads the font size and creates the adapter. initData
 * then parses the record's JSON text into textBeans and refreshes the adapter. Each row uses one
 * of two layouts, chosen by the entry's isLeft2Right flag.
 */
package link.zhidou.free.talk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import link.zhidou.appdata.bean.BaseResp;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.BaseActivity;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.beans.CallHistoryList;
import link.zhidou.free.talk.databinding.ActivityCallHistoryDetailsBinding;
import link.zhidou.free.talk.databinding.ItemCallTransLeftResultBinding;
import link.zhidou.free.talk.utils.VoiceTransUtils;
import link.zhidou.translate.engine.Language;
import link.zhidou.zdlibrary.log.LogUtils;
import link.zhidou.zdlibrary.pref.SPUtils;
import link.zhidou.zdlibrary.share.ShareUtils;

public class CallHistoryDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so the values outlive any one screen. sRecord is what initData and exportRecord
     * read.
     */
    public static Context sContext;
    public static CallHistoryList sRecord;
    public static int sPosition;

    /**
     * Starts the screen without touching sRecord, so it shows the record already held in that
     * field, or nothing when it is null.
     */
    public static void startSelf(Context context) {
        if (!MApp.get().isActivityAtTop(CallHistoryDetailsActivity.class)) {
            Intent intent = new Intent(context, CallHistoryDetailsActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Sets the statics before starting the activity, so they are in place when the new screen's
     * initData runs.
     */
    public static void launch(Context context, CallHistoryList record, int position) {
        sContext = context;
        sRecord = record;
        sPosition = position;
        context.startActivity(new Intent(context, CallHistoryDetailsActivity.class));
    }

    public ActivityCallHistoryDetailsBinding binding;
    public TextResultAdapter adapter;
    public boolean hasChanged = false;

    public int fontSize = 18;

    @Override
    public View getContentView() {
        coloredStatus(getResources().getColor(R.color.color_theme), false);
        binding = ActivityCallHistoryDetailsBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void initData() {
        if (sRecord != null) {
            String origLanguage = sRecord.origLanguage;
            String transLanguage = sRecord.transLanguage;
            String textBeanString = sRecord.getTextBeanString();
            binding.tvTitle.setText(sRecord.getVoiceName());
            // The left label shows the translation language and the right label the original
            // language.
            binding.tvLeft.setText(Language.valueOf(transLanguage).resIdDesc);
            binding.tvRight.setText(Language.valueOf(origLanguage).resIdDesc);
            // Gson parses the stored JSON array into TextBean objects; the TypeToken carries the
            // generic List type. The adapter is notified only when there are entries.
            List<CallHistoryList.TextBean> texts = BaseResp.getGson().fromJson(textBeanString, new TypeToken<List<CallHistoryList.TextBean>>() {
            }.getType());
            if (texts.size() > 0) {
                textBeans.addAll(texts);
                adapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void initView() {
        binding.ivBack.setOnClickListener(this);
        binding.ivExport.setOnClickListener(this);
        // Font size comes from preferences, default 18, and is read before any row binds; bind
        // applies it in sp.
        fontSize = SPUtils.getInt(this, "FONT_SIZE", 18);
        adapter = new TextResultAdapter();
        binding.rvContent.setLayoutManager(new LinearLayoutManager(this));
        binding.rvContent.setAdapter(adapter);
    }


    @Override
    public void initListener() {

    }

    @Override
    public void onClick(View v) {
        if (v == binding.ivBack) {
            finish();
        } else if (v == binding.ivExport) {
            exportRecord();
        }
    }


    @Override
    public void release() {
        super.release();
    }

    public final void exportRecord() {
        // The file name is derived from the current time.
        File file = VoiceTransUtils.getVoiceTransFile(MApp.get(), System.currentTimeMillis(), "");
        addDisposable(Single.<File>create(emitter -> {
            // Creates the parent directories so FileOutputStream can open the file.
            file.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(file);
            String text = VoiceTransUtils.formatPlayBackResults(MApp.get(), sRecord);
            // getBytes() encodes with the platform default charset.
            fos.write(text.getBytes());
            fos.close();
            emitter.onSuccess(file);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(f -> {
            log("handleSave save success");
            ShareUtils.share(CallHistoryDetailsActivity.this, f);
        }, throwable -> {
            log("handleSave save file failed : " + LogUtils.getCause(throwable));
        }));
    }


    public class TextResultViewHolder extends RecyclerView.ViewHolder {

        public final ItemCallTransLeftResultBinding binding;
        public CallHistoryList.TextBean textBean;

        public TextResultViewHolder(@NonNull View itemView) {
            super(itemView);
            binding = ItemCallTransLeftResultBinding.bind(itemView);
        }

        /**
         * Both row layouts are bound through ItemCallTransLeftResultBinding, so the right-hand layout
         * must define the same view ids.
         */
        public void bind(CallHistoryList.TextBean textBean) {
            this.textBean = textBean;
            binding.tvOrigin.setText(textBean.origText);
            binding.tvTranslate.setText(this.textBean.transText);
            binding.tvDate.setVisibility(View.GONE);
            // Font size is reapplied on every bind so recycled views pick it up.
            binding.tvOrigin.setTextSize(TypedValue.COMPLEX_UNIT_SP, getFontSize(CallHistoryDetailsActivity.this));
            binding.tvTranslate.setTextSize(TypedValue.COMPLEX_UNIT_SP, getFontSize(CallHistoryDetailsActivity.this));
        }
    }

    public class TextResultAdapter extends RecyclerView.Adapter<TextResultViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull TextResultViewHolder holder, int position) {
            holder.bind(getTextBeans(CallHistoryDetailsActivity.this).get(position));
        }

        @Override
        public int getItemViewType(int position) {
            // Left-to-right entries get view type 0. onCreateViewHolder maps 0 to the left layout
            // and any other type to the right layout.
            return getTextBeans(CallHistoryDetailsActivity.this).get(position).isLeft2Right ? 0 : 1;
        }

        @NonNull
        @Override
        public TextResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == 0) {
                return new TextResultViewHolder(inflater.inflate(R.layout.item_call_trans_left_result, parent, false));
            } else {
                return new TextResultViewHolder(inflater.inflate(R.layout.item_call_trans_right_result, parent, false));
            }
        }

        @Override
        public int getItemCount() {
            return getTextBeans(CallHistoryDetailsActivity.this).size();
        }
    }

    public List<CallHistoryList.TextBean> textBeans = new ArrayList<>();

    @SuppressWarnings("unused")
    public static List<CallHistoryList.TextBean> getTextBeans(CallHistoryDetailsActivity activity) {
        return activity.textBeans;
    }

    @SuppressWarnings("unused")
    public static int getFontSize(CallHistoryDetailsActivity activity) {
        return activity.fontSize;
    }
}
