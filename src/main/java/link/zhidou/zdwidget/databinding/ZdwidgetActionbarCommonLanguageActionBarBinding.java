/*
 * Wraps the action bar layout's root and its six required child views as typed fields. inflate
 * creates the layout without attaching it, adds it to the parent itself only when asked, and then
 * passes the root to bind. bind looks up each id in a fixed order and stops at the first one that
 * is absent. It then casts the views by position into the private constructor. The id array and
 * the cast indices must stay in step: views[0] becomes flytSettings and views[5] becomes tvRight.
 */
package link.zhidou.zdwidget.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import link.zhidou.zdwidget.R;

/**
 * Typed views of the zdwidget_actionbar_common_language_action_bar layout.
 */
public final class ZdwidgetActionbarCommonLanguageActionBarBinding implements ViewBinding {
    /**
     * The ConstraintLayout that the layout inflates to; getRoot returns it.
     */
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final FrameLayout flytSettings;
    @NonNull
    public final AppCompatImageView ivBack;
    @NonNull
    public final AppCompatImageView ivExchange;
    @NonNull
    public final AppCompatImageView ivSettings;
    @NonNull
    public final TextView tvLeft;
    @NonNull
    public final TextView tvRight;

    private ZdwidgetActionbarCommonLanguageActionBarBinding(@NonNull ConstraintLayout rootView,
            @NonNull FrameLayout flytSettings, @NonNull AppCompatImageView ivBack,
            @NonNull AppCompatImageView ivExchange, @NonNull AppCompatImageView ivSettings,
            @NonNull TextView tvLeft, @NonNull TextView tvRight) {
        this.rootView = rootView;
        this.flytSettings = flytSettings;
        this.ivBack = ivBack;
        this.ivExchange = ivExchange;
        this.ivSettings = ivSettings;
        this.tvLeft = tvLeft;
        this.tvRight = tvRight;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ZdwidgetActionbarCommonLanguageActionBarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attach set to false still gives the root layout params from that
        // parent; the view is added only when attachToParent is true, so bind runs on the same
        // root in both cases.
        View root = inflater.inflate(R.layout.zdwidget_actionbar_common_language_action_bar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws NullPointerException naming the first required view the layout lacks.
     */
    @NonNull
    public static ZdwidgetActionbarCommonLanguageActionBarBinding bind(@NonNull View rootView) {
        // This order sets the indices used in the constructor call below, so a new id needs a
        // matching cast at the same index.
        int[] ids = {R.id.flytSettings, R.id.ivBack, R.id.ivExchange, R.id.ivSettings, R.id.tvLeft, R.id.tvRight};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Each id is searched for below the root; a null result means the layout lacks that
            // view.
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            if (views[i] == null) {
                // getResourceName gives the full package:id/name form, so the message names the
                // exact view that is missing.
                throw new NullPointerException("Missing required view with ID: "
                        .concat(rootView.getResources().getResourceName(ids[i])));
            }
        }
        // The casts require the root to be a ConstraintLayout and each view to have its declared
        // type; a different type in the layout throws ClassCastException here.
        return new ZdwidgetActionbarCommonLanguageActionBarBinding((ConstraintLayout) rootView,
                (FrameLayout) views[0], (AppCompatImageView) views[1], (AppCompatImageView) views[2],
                (AppCompatImageView) views[3], (TextView) views[4], (TextView) views[5]);
    }
}
