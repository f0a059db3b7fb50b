/*
 * Builds one object that holds the root LinearLayout of activity_record_history and seven of its
 * child views. Either inflate overload creates the view tree and passes the root to bind. bind
 * finds each child by id and gives all of them to the private constructor in one call. bind also
 * accepts a tree that was inflated elsewhere. Every field is final, so a binding never picks up
 * views added to the tree later.
 */
package link.zhidou.free.talk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import link.zhidou.free.talk.R;

/**
 * View references for the activity_record_history layout shared by the history screens: the list
 * of saved records and the panel that shows one of them.
 */
public final class ActivityRecordHistoryBinding implements ViewBinding {
    /**
     * The view that bind received, cast to LinearLayout, and returned from getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final ImageView ivDetail;

    @NonNull
    public final RecyclerView rvContent;

    @NonNull
    public final ScrollView svDetail;

    @NonNull
    public final TextView tvDetail;

    @NonNull
    public final TextView tvEmpty;

    @NonNull
    public final TextView tvTitle;

    private ActivityRecordHistoryBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack, @NonNull ImageView ivDetail,
            @NonNull RecyclerView rvContent, @NonNull ScrollView svDetail, @NonNull TextView tvDetail, @NonNull TextView tvEmpty,
            @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.ivBack = ivBack;
        this.ivDetail = ivDetail;
        this.rvContent = rvContent;
        this.svDetail = svDetail;
        this.tvDetail = tvDetail;
        this.tvEmpty = tvEmpty;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityRecordHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent and no attaching, so the root gets no layout params from a parent and
        // stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityRecordHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can build layout params for the root. The root
        // is attached by hand below, and only when asked. If attachToParent is true, parent must
        // not be null, or addView fails.
        View root = inflater.inflate(R.layout.activity_record_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityRecordHistoryBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Views are looked up in this fixed order, and the first one not found ends the
            // search. For example, if rvContent is absent, ivBack and ivDetail are found, id is
            // left at R.id.rvContent, and the error names rvContent.
            id = R.id.ivBack;
            ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }
            id = R.id.ivDetail;
            ImageView ivDetail = ViewBindings.findChildViewById(rootView, id);
            if (ivDetail == null) {
                break missingId;
            }
            id = R.id.rvContent;
            RecyclerView rvContent = ViewBindings.findChildViewById(rootView, id);
            if (rvContent == null) {
                break missingId;
            }
            id = R.id.svDetail;
            ScrollView svDetail = ViewBindings.findChildViewById(rootView, id);
            if (svDetail == null) {
                break missingId;
            }
            id = R.id.tvDetail;
            TextView tvDetail = ViewBindings.findChildViewById(rootView, id);
            if (tvDetail == null) {
                break missingId;
            }
            id = R.id.tvEmpty;
            TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
            if (tvEmpty == null) {
                break missingId;
            }
            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }
            // If the given root is not a LinearLayout, this cast throws ClassCastException instead
            // of the missing-view error.
            return new ActivityRecordHistoryBinding((LinearLayout) rootView, ivBack, ivDetail, rvContent, svDetail, tvDetail, tvEmpty, tvTitle);
        }
        // Reached only through a break, so id holds the lookup that failed, and getResourceName
        // turns it into the name used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
