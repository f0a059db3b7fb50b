/*
 * Gives typed access to two image views and four text views of view_screen_translation_menu. The
 * inflate overloads build the view tree and pass its root to bind, or a caller hands an existing
 * root to bind directly. bind looks up all six views in a fixed order and either returns a
 * complete binding or throws on the first one that is absent.
 */
package link.zhidou.free.talk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import link.zhidou.free.talk.R;

/**
 * Only bind can construct it, and all its fields are final.
 */
public final class ViewScreenTranslationMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * ivClose is an AppCompatImageView while ivSettings is a plain ImageView. Each field type has to
   * match the view class in the layout, or the assignment from the lookup fails with
   * ClassCastException.
   */
  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final ImageView ivSettings;

  @NonNull
  public final TextView tvFullScreenTrans;

  @NonNull
  public final TextView tvSwipeTrans;

  @NonNull
  public final TextView tvTapTrans;

  @NonNull
  public final TextView tvVoiceTrans;

  private ViewScreenTranslationMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivClose, @NonNull ImageView ivSettings,
      @NonNull TextView tvFullScreenTrans, @NonNull TextView tvSwipeTrans,
      @NonNull TextView tvTapTrans, @NonNull TextView tvVoiceTrans) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.ivSettings = ivSettings;
    this.tvFullScreenTrans = tvFullScreenTrans;
    this.tvSwipeTrans = tvSwipeTrans;
    this.tvTapTrans = tvTapTrans;
    this.tvVoiceTrans = tvVoiceTrans;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewScreenTranslationMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attaching off.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewScreenTranslationMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches manually, so root is always the menu layout's own root view
    // and never the parent.
    View root = inflater.inflate(R.layout.view_screen_translation_menu, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewScreenTranslationMenuBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up, so the error below can name it.
    int id;
    missingId: {
      // Lookups run in this order and stop at the first null. If only tvTapTrans is absent,
      // ivClose through tvSwipeTrans succeed and the message names tvTapTrans.
      id = R.id.ivClose;
      AppCompatImageView ivClose = ViewBindings.findChildViewById(rootView, R.id.ivClose);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivSettings;
      ImageView ivSettings = ViewBindings.findChildViewById(rootView, R.id.ivSettings);
      if (ivSettings == null) {
        break missingId;
      }

      id = R.id.tvFullScreenTrans;
      TextView tvFullScreenTrans = ViewBindings.findChildViewById(rootView, R.id.tvFullScreenTrans);
      if (tvFullScreenTrans == null) {
        break missingId;
      }

      id = R.id.tvSwipeTrans;
      TextView tvSwipeTrans = ViewBindings.findChildViewById(rootView, R.id.tvSwipeTrans);
      if (tvSwipeTrans == null) {
        break missingId;
      }

      id = R.id.tvTapTrans;
      TextView tvTapTrans = ViewBindings.findChildViewById(rootView, R.id.tvTapTrans);
      if (tvTapTrans == null) {
        break missingId;
      }

      id = R.id.tvVoiceTrans;
      TextView tvVoiceTrans = ViewBindings.findChildViewById(rootView, R.id.tvVoiceTrans);
      if (tvVoiceTrans == null) {
        break missingId;
      }

      // Cast to ConstraintLayout only after all six lookups pass. A root of another class throws
      // ClassCastException instead of the missing-view error.
      return new ViewScreenTranslationMenuBinding((ConstraintLayout) rootView, ivClose, ivSettings,
          tvFullScreenTrans, tvSwipeTrans, tvTapTrans, tvVoiceTrans);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
