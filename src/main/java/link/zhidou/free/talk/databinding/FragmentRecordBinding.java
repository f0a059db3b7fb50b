/*
 * Binds the views of the fragment_record layout to typed public fields. Callers either call bind
 * on an already inflated view or use inflate, which inflates the layout and passes the root to
 * bind. bind looks up eighteen child ids in a fixed order and requires every one. On the first
 * miss it throws a NullPointerException that names the absent id. The root is cast to
 * ConstraintLayout only after all eighteen were found.
 */
package link.zhidou.free.talk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import link.zhidou.free.talk.R;
import link.zhidou.free.talk.weight.DeviceConnectStateView;

/**
 * All view references are final and assigned once in the private constructor. A binding therefore
 * always points at the single view tree it was built from.
 */
public final class FragmentRecordBinding implements ViewBinding {

    /**
     * The inflated or supplied root, exposed through getRoot; it does not appear among the lookups
     * in bind.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Each public field below holds the view that bind found for the id of the same name. All are
     * non-null once an instance exists.
     */
    @NonNull
    public final ConstraintLayout clytLoading;

    @NonNull
    public final FrameLayout flytOrig;

    @NonNull
    public final FrameLayout flytTrans;

    @NonNull
    public final AppCompatImageView ivHistory;

    @NonNull
    public final AppCompatImageView ivOrigCopy;

    @NonNull
    public final AppCompatImageView ivRecord;

    @NonNull
    public final AppCompatImageView ivTransCopy;

    /**
     * The two scroll views must really be ScrollView instances in the layout, since bind casts to
     * that class.
     */
    @NonNull
    public final ScrollView svOrig;

    @NonNull
    public final ScrollView svTrans;

    @NonNull
    public final TextView tvClear;

    @NonNull
    public final TextView tvLeftLg;

    @NonNull
    public final TextView tvOrig;

    @NonNull
    public final TextView tvRightLg;

    @NonNull
    public final TextView tvSave;

    @NonNull
    public final TextView tvTime;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final TextView tvTrans;

    /**
     * The view with this id must be a DeviceConnectStateView or a subclass, or bind fails with a
     * ClassCastException.
     */
    @NonNull
    public final DeviceConnectStateView vDeviceState;

    /**
     * Only bind calls this, after checking each argument for null, so the constructor itself does
     * no validation.
     */
    private FragmentRecordBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull ConstraintLayout clytLoading,
        @NonNull FrameLayout flytOrig,
        @NonNull FrameLayout flytTrans,
        @NonNull AppCompatImageView ivHistory,
        @NonNull AppCompatImageView ivOrigCopy,
        @NonNull AppCompatImageView ivRecord,
        @NonNull AppCompatImageView ivTransCopy,
        @NonNull ScrollView svOrig,
        @NonNull ScrollView svTrans,
        @NonNull TextView tvClear,
        @NonNull TextView tvLeftLg,
        @NonNull TextView tvOrig,
        @NonNull TextView tvRightLg,
        @NonNull TextView tvSave,
        @NonNull TextView tvTime,
        @NonNull TextView tvTitle,
        @NonNull TextView tvTrans,
        @NonNull DeviceConnectStateView vDeviceState
    ) {
        this.rootView = rootView;
        this.clytLoading = clytLoading;
        this.flytOrig = flytOrig;
        this.flytTrans = flytTrans;
        this.ivHistory = ivHistory;
        this.ivOrigCopy = ivOrigCopy;
        this.ivRecord = ivRecord;
        this.ivTransCopy = ivTransCopy;
        this.svOrig = svOrig;
        this.svTrans = svTrans;
        this.tvClear = tvClear;
        this.tvLeftLg = tvLeftLg;
        this.tvOrig = tvOrig;
        this.tvRightLg = tvRightLg;
        this.tvSave = tvSave;
        this.tvTime = tvTime;
        this.tvTitle = tvTitle;
        this.tvTrans = tvTrans;
        this.vDeviceState = vDeviceState;
    }

    /**
     * Returns the same root view that was passed to bind.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent and without attaching; the caller adds getRoot to a hierarchy
     * itself.
     */
    @NonNull
    public static FragmentRecordBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRecordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the inflater returns the layout root rather than the parent.
        // The parent, if any, still shapes the root's layout params.
        View view = inflater.inflate(R.layout.fragment_record, parent, false);
        // Attaching happens only on request. With attachToParent true the parent must be non-null,
        // because addView is called on it.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Accepts any view whose subtree holds the eighteen ids. Each lookup first stores its id in
     * id, so a null result can leave the block with that id still set. If both clytLoading and
     * tvSave are missing, the error names clytLoading, the earlier check.
     */
    @NonNull
    public static FragmentRecordBinding bind(@NonNull View view) {
        // id holds the first required view that was not found when the block is left early
        int id;
        // Completing the block means returning a binding. Any break leads straight to the error
        // below, so no partial binding ever escapes.
        missingId: {
            id = R.id.clytLoading;
            ConstraintLayout clytLoading = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
            if (clytLoading == null) {
                break missingId;
            }

            id = R.id.flytOrig;
            FrameLayout flytOrig = (FrameLayout) ViewBindings.findChildViewById(view, id);
            if (flytOrig == null) {
                break missingId;
            }

            id = R.id.flytTrans;
            FrameLayout flytTrans = (FrameLayout) ViewBindings.findChildViewById(view, id);
            if (flytTrans == null) {
                break missingId;
            }

            id = R.id.ivHistory;
            AppCompatImageView ivHistory = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
            if (ivHistory == null) {
                break missingId;
            }

            id = R.id.ivOrigCopy;
            AppCompatImageView ivOrigCopy = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
            if (ivOrigCopy == null) {
                break missingId;
            }

            id = R.id.ivRecord;
            AppCompatImageView ivRecord = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
            if (ivRecord == null) {
                break missingId;
            }

            id = R.id.ivTransCopy;
            AppCompatImageView ivTransCopy = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
            if (ivTransCopy == null) {
                break missingId;
            }

            id = R.id.svOrig;
            ScrollView svOrig = (ScrollView) ViewBindings.findChildViewById(view, id);
            if (svOrig == null) {
                break missingId;
            }

            id = R.id.svTrans;
            ScrollView svTrans = (ScrollView) ViewBindings.findChildViewById(view, id);
            if (svTrans == null) {
                break missingId;
            }

            id = R.id.tvClear;
            TextView tvClear = (TextView) ViewBindings.findChildViewById(view, id);
            if (tvClear == null) {
                break missingId;
            }

            id = R.id.tvLeftLg;
            TextView tvLeftLg = (TextView) ViewBindings.findChildViewById(view, id);
            if (tvLeftLg == null) {
                break missingId;
            }

            id = R.id.tvOrig;
            TextView tvOrig = (TextView) ViewBindings.findChildViewById(view, id);
            if (tvOrig == null) {
                break missingId;
            }

            id = R.id.tvRightLg;
            TextView tvRightLg = (TextView) ViewBindings.findChildViewById(view, id);
            if (tvRightLg == null) {
                break missingId;
            }

            id = R.id.tvSave;
            TextView tvSave = (TextView) ViewBindings.findChildViewById(view, id);
            if (tvSave == null) {
                break missingId;
            }

            id = R.id.tvTime;
            TextView tvTime = (TextView) ViewBindings.findChildViewById(view, id);
            if (tvTime == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = (TextView) ViewBindings.findChildViewById(view, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.tvTrans;
            TextView tvTrans = (TextView) ViewBindings.findChildViewById(view, id);
            if (tvTrans == null) {
                break missingId;
            }

            // Last required lookup; passing it means every field has a view.
            id = R.id.vDeviceState;
            DeviceConnectStateView vDeviceState = (DeviceConnectStateView) ViewBindings.findChildViewById(view, id);
            if (vDeviceState == null) {
                break missingId;
            }

            // The root cast happens here, after all lookups. A root that is not a ConstraintLayout
            // is reported as a ClassCastException only when every child was found.
            return new FragmentRecordBinding(
                (ConstraintLayout) view,
                clytLoading,
                flytOrig,
                flytTrans,
                ivHistory,
                ivOrigCopy,
                ivRecord,
                ivTransCopy,
                svOrig,
                svTrans,
                tvClear,
                tvLeftLg,
                tvOrig,
                tvRightLg,
                tvSave,
                tvTime,
                tvTitle,
                tvTrans,
                vDeviceState
            );
        }
        // Resolves the failing id through the view's own resources, yielding a package:type/entry
        // name for the message.
        String missingId = view.getResources().getResourceName(id);
        // Ends this path with an exception; the caller gets no binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
