package app.belreria;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import link.zhidou.free.talk.beans.TransResultBean;
import link.zhidou.free.talk.databinding.ItemTransResultBinding;
import link.zhidou.zdlibrary.pref.SPUtils;

/**
 * The rows of a two-way talk for one of its two readers. Mode 0 is the reader of the target
 * language (the top half, turned towards the person opposite), mode 1 the reader of the source
 * language. Each row shows the text in the reader's language large and the other one small, on the
 * right when the reader spoke it.
 */
public class TransResultAdapter extends RecyclerView.Adapter<TransResultAdapter.Holder> {
    private final Context mContext;
    private final List<TransResultBean> mResults;
    private final int mMode;

    public TransResultAdapter(Context context, List<TransResultBean> results, int mode) {
        mContext = context;
        mResults = results;
        mMode = mode;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(ItemTransResultBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TransResultBean bean = mResults.get(position);
        // isLeft2Right marks a row spoken in the target language.
        boolean readerSpoke = bean.isLeft2Right == (mMode == 0);
        String readerText = readerSpoke ? bean.origText : bean.transText;
        String otherText = readerSpoke ? bean.transText : bean.origText;
        int fontSize = SPUtils.getInt(mContext, "FONT_SIZE", 18);
        holder.binding.tvText.setText(readerText);
        holder.binding.tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        holder.binding.tvSubText.setText(otherText);
        holder.binding.tvSubText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize * 0.75f);
        holder.binding.getRoot().setGravity(readerSpoke ? Gravity.END : Gravity.START);
    }

    @Override
    public int getItemCount() {
        return mResults.size();
    }

    /**
     * One row.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public final ItemTransResultBinding binding;

        public Holder(ItemTransResultBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
