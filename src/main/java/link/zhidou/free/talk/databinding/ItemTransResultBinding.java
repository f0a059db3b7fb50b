/*
 * Wraps an item_trans_result row: two TextViews, tvSubText and tvText, under a LinearLayout root.
 * inflate creates the row with layout params taken from the given parent and passes it to bind.
 * bind finds both children by id, then either builds the binding or throws with the name of the
 * missing one.
 */
package link.zhidou.free.talk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import link.zhidou.free.talk.R;

/**
 * View references for the item_trans_result layout.
 */
public final class ItemTransResultBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView tvSubText;

    @NonNull
    public final TextView tvText;

    private ItemTransResultBinding(@NonNull LinearLayout rootView, @NonNull TextView tvSubText, @NonNull TextView tvText) {
        this.rootView = rootView;
        this.tvSubText = tvSubText;
        this.tvText = tvText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemTransResultBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent true needs a non-null parent, because the root is added with
        // parent.addView rather than by the inflater.
        View root = inflater.inflate(R.layout.item_trans_result, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemTransResultBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // tvSubText is checked first, so if both ids were missing, only tvSubText would be
            // named.
            id = R.id.tvSubText;
            TextView tvSubText = ViewBindings.findChildViewById(rootView, id);
            if (tvSubText == null) {
                break missingId;
            }
            id = R.id.tvText;
            TextView tvText = ViewBindings.findChildViewById(rootView, id);
            if (tvText == null) {
                break missingId;
            }
            // If rootView is not a LinearLayout, this cast throws ClassCastException instead of
            // the missing-view error.
            return new ItemTransResultBinding((LinearLayout) rootView, tvSubText, tvText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
