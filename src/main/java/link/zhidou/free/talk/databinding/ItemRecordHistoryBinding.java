/*
 * Resolves the three children of an item_record_history row, a delete ImageView and date and name
 * TextViews, and keeps them with the LinearLayout root. The single inflate overload takes a parent
 * and an attach flag, then defers to bind. bind can also wrap a row view inflated elsewhere, and
 * it fails with the missing view's name if any of the three ids is absent.
 */
package link.zhidou.free.talk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import link.zhidou.free.talk.R;

/**
 * View references for the item_record_history layout: one saved record of a history list.
 */
public final class ItemRecordHistoryBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivDelete;

    @NonNull
    public final TextView tvDate;

    @NonNull
    public final TextView tvName;

    private ItemRecordHistoryBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivDelete, @NonNull TextView tvDate, @NonNull TextView tvName) {
        this.rootView = rootView;
        this.ivDelete = ivDelete;
        this.tvDate = tvDate;
        this.tvName = tvName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemRecordHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only. Attaching happens in the next step, and only
        // when attachToParent is true, which then requires a non-null parent.
        View root = inflater.inflate(R.layout.item_record_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemRecordHistoryBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Looked up in the order ivDelete, tvDate, tvName. id is overwritten before each
            // lookup, so the error reports the first gap.
            id = R.id.ivDelete;
            ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
            if (ivDelete == null) {
                break missingId;
            }
            id = R.id.tvDate;
            TextView tvDate = ViewBindings.findChildViewById(rootView, id);
            if (tvDate == null) {
                break missingId;
            }
            id = R.id.tvName;
            TextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }
            // If rootView is not a LinearLayout, this cast throws ClassCastException.
            return new ItemRecordHistoryBinding((LinearLayout) rootView, ivDelete, tvDate, tvName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
