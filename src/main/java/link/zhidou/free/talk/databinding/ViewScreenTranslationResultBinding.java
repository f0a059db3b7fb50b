/*
 * Holds typed references to the fourteen child views of view_screen_translation_result. These form
 * six matching Orig and Trans pairs, plus ivClose and vDivider. The inflate overloads build the
 * view tree and pass its root to bind. bind resolves every child in a fixed order and throws on
 * the first one missing, so every public field of a returned binding is non-null.
 */
package link.zhidou.free.talk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import link.zhidou.free.talk.R;

/**
 * Fixed once built, because the constructor is private, only bind calls it, and all fields are
 * final.
 */
public final class ViewScreenTranslationResultBinding implements ViewBinding {
  /**
   * Exposed through getRoot, typed as ConstraintLayout because bind casts the root to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final ImageView ivCopyOrig;

  @NonNull
  public final ImageView ivCopyTrans;

  @NonNull
  public final ImageView ivSpeakOrig;

  @NonNull
  public final ImageView ivSpeakTrans;

  @NonNull
  public final LinearLayout llytOrigActions;

  @NonNull
  public final LinearLayout llytTransActions;

  @NonNull
  public final ScrollView svOrig;

  @NonNull
  public final ScrollView svTrans;

  @NonNull
  public final TextView tvOrig;

  @NonNull
  public final TextView tvOrigLabel;

  @NonNull
  public final TextView tvTrans;

  @NonNull
  public final TextView tvTransLabel;

  /**
   * Typed as plain View, so a view of any class with this id satisfies the lookup.
   */
  @NonNull
  public final View vDivider;

  /**
   * Takes the fifteen references in the order bind passes them. Swapping two arguments of the same
   * type, such as svOrig and svTrans, would still compile but would mix up the fields.
   */
  private ViewScreenTranslationResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivClose, @NonNull ImageView ivCopyOrig,
      @NonNull ImageView ivCopyTrans, @NonNull ImageView ivSpeakOrig,
      @NonNull ImageView ivSpeakTrans, @NonNull LinearLayout llytOrigActions,
      @NonNull LinearLayout llytTransActions, @NonNull ScrollView svOrig,
      @NonNull ScrollView svTrans, @NonNull TextView tvOrig, @NonNull TextView tvOrigLabel,
      @NonNull TextView tvTrans, @NonNull TextView tvTransLabel, @NonNull View vDivider) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.ivCopyOrig = ivCopyOrig;
    this.ivCopyTrans = ivCopyTrans;
    this.ivSpeakOrig = ivSpeakOrig;
    this.ivSpeakTrans = ivSpeakTrans;
    this.llytOrigActions = llytOrigActions;
    this.llytTransActions = llytTransActions;
    this.svOrig = svOrig;
    this.svTrans = svTrans;
    this.tvOrig = tvOrig;
    this.tvOrigLabel = tvOrigLabel;
    this.tvTrans = tvTrans;
    this.tvTransLabel = tvTransLabel;
    this.vDivider = vDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewScreenTranslationResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attaching off, so the new tree stands alone.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewScreenTranslationResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached, so root is the layout's own ConstraintLayout and not the parent
    // that an attaching inflate would return.
    View root = inflater.inflate(R.layout.view_screen_translation_result, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true. Otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewScreenTranslationResultBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup, so the failure path can report which view was absent.
    int id;
    // A break from anywhere inside this block skips the return and reaches the error path below.
    missingId: {
      // Each id is assigned before its lookup. If ivClose and ivCopyOrig are found but ivCopyTrans
      // is not, id is R.id.ivCopyTrans at the break.
      id = R.id.ivClose;
      AppCompatImageView ivClose = ViewBindings.findChildViewById(rootView, R.id.ivClose);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivCopyOrig;
      ImageView ivCopyOrig = ViewBindings.findChildViewById(rootView, R.id.ivCopyOrig);
      if (ivCopyOrig == null) {
        break missingId;
      }

      id = R.id.ivCopyTrans;
      ImageView ivCopyTrans = ViewBindings.findChildViewById(rootView, R.id.ivCopyTrans);
      if (ivCopyTrans == null) {
        break missingId;
      }

      id = R.id.ivSpeakOrig;
      ImageView ivSpeakOrig = ViewBindings.findChildViewById(rootView, R.id.ivSpeakOrig);
      if (ivSpeakOrig == null) {
        break missingId;
      }

      id = R.id.ivSpeakTrans;
      ImageView ivSpeakTrans = ViewBindings.findChildViewById(rootView, R.id.ivSpeakTrans);
      if (ivSpeakTrans == null) {
        break missingId;
      }

      id = R.id.llytOrigActions;
      LinearLayout llytOrigActions = ViewBindings.findChildViewById(rootView, R.id.llytOrigActions);
      if (llytOrigActions == null) {
        break missingId;
      }

      id = R.id.llytTransActions;
      LinearLayout llytTransActions = ViewBindings.findChildViewById(rootView, R.id.llytTransActions);
      if (llytTransActions == null) {
        break missingId;
      }

      id = R.id.svOrig;
      ScrollView svOrig = ViewBindings.findChildViewById(rootView, R.id.svOrig);
      if (svOrig == null) {
        break missingId;
      }

      id = R.id.svTrans;
      ScrollView svTrans = ViewBindings.findChildViewById(rootView, R.id.svTrans);
      if (svTrans == null) {
        break missingId;
      }

      id = R.id.tvOrig;
      TextView tvOrig = ViewBindings.findChildViewById(rootView, R.id.tvOrig);
      if (tvOrig == null) {
        break missingId;
      }

      id = R.id.tvOrigLabel;
      TextView tvOrigLabel = ViewBindings.findChildViewById(rootView, R.id.tvOrigLabel);
      if (tvOrigLabel == null) {
        break missingId;
      }

      id = R.id.tvTrans;
      TextView tvTrans = ViewBindings.findChildViewById(rootView, R.id.tvTrans);
      if (tvTrans == null) {
        break missingId;
      }

      id = R.id.tvTransLabel;
      TextView tvTransLabel = ViewBindings.findChildViewById(rootView, R.id.tvTransLabel);
      if (tvTransLabel == null) {
        break missingId;
      }

      // Final lookup. Passing it means all fourteen children were found under rootView.
      id = R.id.vDivider;
      View vDivider = ViewBindings.findChildViewById(rootView, R.id.vDivider);
      if (vDivider == null) {
        break missingId;
      }

      // The cast is reached only when every lookup succeeded. A root that is not a
      // ConstraintLayout throws ClassCastException here.
      return new ViewScreenTranslationResultBinding((ConstraintLayout) rootView, ivClose, ivCopyOrig,
          ivCopyTrans, ivSpeakOrig, ivSpeakTrans, llytOrigActions, llytTransActions, svOrig,
          svTrans, tvOrig, tvOrigLabel, tvTrans, tvTransLabel, vDivider);
    }
    // Converts the id into its package:type/entry resource name, such as one ending in id/svTrans.
    // This throws Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view is reported as a NullPointerException whose message carries that resource
    // name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
