/*
 * Binds the views of the fragment_trans layout to typed public fields for the screen's code to
 * use. The inflate methods inflate the layout and pass the root to bind. bind looks up sixteen
 * required ids in a fixed order and then builds the instance through the private constructor. The
 * first id it fails to find stops the process with a NullPointerException naming that id. Three of
 * the fields are plain View, so the layout may use any view class for them.
 */
package link.zhidou.free.talk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import link.zhidou.free.talk.R;
import link.zhidou.free.talk.weight.DeviceConnectStateView;

/**
 * References are final and set once, so each binding stays tied to the one view tree given to
 * bind.
 */
public final class FragmentTransBinding implements ViewBinding {

    /**
     * Root passed to bind, returned by getRoot; it must be a ConstraintLayout, which is checked by
     * the cast at the end of bind.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout clytLanguageSelect;

    @NonNull
    public final ConstraintLayout clytLoading;

    @NonNull
    public final ConstraintLayout clytRecordMic;

    @NonNull
    public final AppCompatImageView ivExchange;

    @NonNull
    public final AppCompatImageView ivRecordMicCtrl;

    @NonNull
    public final AppCompatImageView ivTitleLeftBtn;

    @NonNull
    public final AppCompatImageView ivTitleRightBtn;

    /**
     * The view with this id must be a RecyclerView or a subclass, or the cast in bind fails.
     */
    @NonNull
    public final RecyclerView rvContent;

    @NonNull
    public final TextView tvLeftLg;

    @NonNull
    public final TextView tvRightLg;

    @NonNull
    public final TextView tvSttNotSupport;

    @NonNull
    public final TextView tvTitle;

    /**
     * The layout must use DeviceConnectStateView, or a subclass, for this id.
     */
    @NonNull
    public final DeviceConnectStateView vDeviceState;

    /**
     * This field and the two after it are typed as View, so bind does no cast for them. Only their
     * presence is checked, not their class.
     */
    @NonNull
    public final View vMic;

    @NonNull
    public final View vRecordL;

    @NonNull
    public final View vRecordR;

    /**
     * Reached only from bind, which has already rejected every null. The constructor just stores
     * what it is given.
     */
    private FragmentTransBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull ConstraintLayout clytLanguageSelect,
        @NonNull ConstraintLayout clytLoading,
        @NonNull ConstraintLayout clytRecordMic,
        @NonNull AppCompatImageView ivExchange,
        @NonNull AppCompatImageView ivRecordMicCtrl,
        @NonNull AppCompatImageView ivTitleLeftBtn,
        @NonNull AppCompatImageView ivTitleRightBtn,
        @NonNull RecyclerView rvContent,
        @NonNull TextView tvLeftLg,
        @NonNull TextView tvRightLg,
        @NonNull TextView tvSttNotSupport,
        @NonNull TextView tvTitle,
        @NonNull DeviceConnectStateView vDeviceState,
        @NonNull View vMic,
        @NonNull View vRecordL,
        @NonNull View vRecordR
    ) {
        this.rootView = rootView;
        this.clytLanguageSelect = clytLanguageSelect;
        this.clytLoading = clytLoading;
        this.clytRecordMic = clytRecordMic;
        this.ivExchange = ivExchange;
        this.ivRecordMicCtrl = ivRecordMicCtrl;
        this.ivTitleLeftBtn = ivTitleLeftBtn;
        this.ivTitleRightBtn = ivTitleRightBtn;
        this.rvContent = rvContent;
        this.tvLeftLg = tvLeftLg;
        this.tvRightLg = tvRightLg;
        this.tvSttNotSupport = tvSttNotSupport;
        this.tvTitle = tvTitle;
        this.vDeviceState = vDeviceState;
        this.vMic = vMic;
        this.vRecordL = vRecordL;
        this.vRecordR = vRecordR;
    }

    /**
     * Returns the root held in rootView, the same view bind was called with.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Same as calling the three-argument form with a null parent and no attaching.
     */
    @NonNull
    public static FragmentTransBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentTransBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false so the returned view is the layout root, which bind
        // expects. The parent, when given, only supplies layout params here.
        View view = inflater.inflate(R.layout.fragment_trans, parent, false);
        // Attaching is done by hand. A true flag with a null parent fails at addView.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Resolves sixteen required ids in order, stopping at the first that is missing. For example,
     * if only vRecordL is absent, every earlier lookup succeeds, id ends as R.id.vRecordL and the
     * message names it.
     */
    @NonNull
    public static FragmentTransBinding bind(@NonNull View view) {
        // id holds the first required view that was not found when the block is left early
        int id;
        // Every failed lookup breaks out of this block to the error after it. Only a complete set
        // of views reaches the return inside.
        missingId: {
            id = R.id.clytLanguageSelect;
            ConstraintLayout clytLanguageSelect = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
            if (clytLanguageSelect == null) {
                break missingId;
            }

            id = R.id.clytLoading;
            ConstraintLayout clytLoading = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
            if (clytLoading == null) {
                break missingId;
            }

            id = R.id.clytRecordMic;
            ConstraintLayout clytRecordMic = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
            if (clytRecordMic == null) {
                break missingId;
            }

            id = R.id.ivExchange;
            AppCompatImageView ivExchange = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
            if (ivExchange == null) {
                break missingId;
            }

            id = R.id.ivRecordMicCtrl;
            AppCompatImageView ivRecordMicCtrl = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
            if (ivRecordMicCtrl == null) {
                break missingId;
            }

            id = R.id.ivTitleLeftBtn;
            AppCompatImageView ivTitleLeftBtn = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
            if (ivTitleLeftBtn == null) {
                break missingId;
            }

            id = R.id.ivTitleRightBtn;
            AppCompatImageView ivTitleRightBtn = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
            if (ivTitleRightBtn == null) {
                break missingId;
            }

            id = R.id.rvContent;
            RecyclerView rvContent = (RecyclerView) ViewBindings.findChildViewById(view, id);
            if (rvContent == null) {
                break missingId;
            }

            id = R.id.tvLeftLg;
            TextView tvLeftLg = (TextView) ViewBindings.findChildViewById(view, id);
            if (tvLeftLg == null) {
                break missingId;
            }

            id = R.id.tvRightLg;
            TextView tvRightLg = (TextView) ViewBindings.findChildViewById(view, id);
            if (tvRightLg == null) {
                break missingId;
            }

            id = R.id.tvSttNotSupport;
            TextView tvSttNotSupport = (TextView) ViewBindings.findChildViewById(view, id);
            if (tvSttNotSupport == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = (TextView) ViewBindings.findChildViewById(view, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.vDeviceState;
            DeviceConnectStateView vDeviceState = (DeviceConnectStateView) ViewBindings.findChildViewById(view, id);
            if (vDeviceState == null) {
                break missingId;
            }

            // No cast is applied, so any view class under this id satisfies the lookup.
            id = R.id.vMic;
            View vMic = ViewBindings.findChildViewById(view, id);
            if (vMic == null) {
                break missingId;
            }

            id = R.id.vRecordL;
            View vRecordL = ViewBindings.findChildViewById(view, id);
            if (vRecordL == null) {
                break missingId;
            }

            id = R.id.vRecordR;
            View vRecordR = ViewBindings.findChildViewById(view, id);
            if (vRecordR == null) {
                break missingId;
            }

            // The root is cast only here, after all lookups. A wrong root type is detected only
            // when every child view exists.
            return new FragmentTransBinding(
                (ConstraintLayout) view,
                clytLanguageSelect,
                clytLoading,
                clytRecordMic,
                ivExchange,
                ivRecordMicCtrl,
                ivTitleLeftBtn,
                ivTitleRightBtn,
                rvContent,
                tvLeftLg,
                tvRightLg,
                tvSttNotSupport,
                tvTitle,
                vDeviceState,
                vMic,
                vRecordL,
                vRecordR
            );
        }
        // Looks up the readable package:type/entry name of the last id tried, which is the missing
        // one.
        String missingId = view.getResources().getResourceName(id);
        // The failure surfaces as a NullPointerException with that name appended to the message.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
