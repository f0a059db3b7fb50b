/*
 * Wraps an already inflated view tree so callers reach its four child views through typed fields
 * instead of repeated lookups. bind looks up each child by id in a fixed order and builds the
 * binding only when all four are found. This class has no inflate method, so the caller inflates
 * the layout itself and passes its root in.
 */
package link.zhidou.free.talk.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import link.zhidou.free.talk.R;
import link.zhidou.zdwidget.imageview.ZoomImageView;

/**
 * Binding for R.layout.view_blt_trans_screen_float: the crop ball and the translated screenshot
 * of the screen-crop window.
 */
public final class ViewBelreRiaScreenFloatBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ConstraintLayout clytCropTransResult;

  @NonNull
  public final ImageView ivCropCtrl;

  @NonNull
  public final ZoomImageView ivResult;

  @NonNull
  public final View vLoading;

  private ViewBelreRiaScreenFloatBinding(@NonNull View rootView,
      @NonNull ConstraintLayout clytCropTransResult, @NonNull ImageView ivCropCtrl,
      @NonNull ZoomImageView ivResult, @NonNull View vLoading) {
    this.rootView = rootView;
    this.clytCropTransResult = clytCropTransResult;
    this.ivCropCtrl = ivCropCtrl;
    this.ivResult = ivResult;
    this.vLoading = vLoading;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBelreRiaScreenFloatBinding bind(@NonNull View rootView) {
    // id always holds the id of the lookup in progress, so when a lookup fails the exception below
    // names exactly the child that was missing.
    int id;
    // The labelled block is the single failure exit: each break skips the constructor call and
    // lands on the exception after the block.
    missingId: {
      id = R.id.clytCropTransResult;
      ConstraintLayout clytCropTransResult = ViewBindings.findChildViewById(rootView, id);
      if (clytCropTransResult == null) {
        break missingId;
      }

      id = R.id.ivCropCtrl;
      ImageView ivCropCtrl = ViewBindings.findChildViewById(rootView, id);
      if (ivCropCtrl == null) {
        break missingId;
      }

      id = R.id.ivResult;
      ZoomImageView ivResult = ViewBindings.findChildViewById(rootView, id);
      if (ivResult == null) {
        break missingId;
      }

      id = R.id.vLoading;
      View vLoading = ViewBindings.findChildViewById(rootView, id);
      if (vLoading == null) {
        break missingId;
      }

      return new ViewBelreRiaScreenFloatBinding(rootView, clytCropTransResult, ivCropCtrl,
          ivResult, vLoading);
    }
    // Turns the numeric id into its resource name so the crash message says which view is missing
    // instead of printing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
