/*
 * Binds one activity_call_package_item view. It holds a content ConstraintLayout with three
 * TextViews, and a second ConstraintLayout with three image buttons. inflate builds the view and
 * bind fetches each required child once, in declaration order, throwing with the first missing
 * id's name.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import link.zhidou.free.talk.R;

/**
 * Views of the activity_call_package_item layout.
 */
public final class ActivityCallPackageItemBinding implements ViewBinding {
  /**
   * Assigned from bind's argument after a LinearLayout cast; getRoot returns it as is.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout clytContent;

  @NonNull
  public final TextView tvHour;

  @NonNull
  public final TextView tvOriginalPrice;

  @NonNull
  public final TextView tvCurrentPrice;

  @NonNull
  public final ConstraintLayout clytOpt;

  @NonNull
  public final ImageView ivOptCancel;

  @NonNull
  public final ImageView ivOptClear;

  @NonNull
  public final ImageView ivOptDelete;

  /**
   * All eight children are passed in already checked for null by bind, which is the only caller of
   * this private constructor.
   */
  private ActivityCallPackageItemBinding(@NonNull LinearLayout rootView, @NonNull ConstraintLayout clytContent, @NonNull TextView tvHour, @NonNull TextView tvOriginalPrice, @NonNull TextView tvCurrentPrice, @NonNull ConstraintLayout clytOpt, @NonNull ImageView ivOptCancel, @NonNull ImageView ivOptClear, @NonNull ImageView ivOptDelete) {
    this.rootView = rootView;
    this.clytContent = clytContent;
    this.tvHour = tvHour;
    this.tvOriginalPrice = tvOriginalPrice;
    this.tvCurrentPrice = tvCurrentPrice;
    this.clytOpt = clytOpt;
    this.ivOptCancel = ivOptCancel;
    this.ivOptClear = ivOptClear;
    this.ivOptDelete = ivOptDelete;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCallPackageItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Calls the three-argument form with null and false, leaving the new root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCallPackageItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater is told not to attach, so the parent, if any, only affects layout params.
    View root = inflater.inflate(R.layout.activity_call_package_item, parent, false);
    if (attachToParent) {
      // Passing attachToParent true without a parent throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCallPackageItemBinding bind(@NonNull View rootView) {
    int id;
    // Each assignment to id precedes its lookup, so the throw after this block names the first
    // failing view. If clytOpt is absent, the earlier four succeed and clytOpt is reported while
    // the three images are never searched.
    missingId: {
      id = R.id.clytContent;
      ConstraintLayout clytContent = ViewBindings.findChildViewById(rootView, id);
      if (clytContent == null) {
        break missingId;
      }

      id = R.id.tvHour;
      TextView tvHour = ViewBindings.findChildViewById(rootView, id);
      if (tvHour == null) {
        break missingId;
      }

      id = R.id.tvOriginalPrice;
      TextView tvOriginalPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvOriginalPrice == null) {
        break missingId;
      }

      id = R.id.tvCurrentPrice;
      TextView tvCurrentPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentPrice == null) {
        break missingId;
      }

      id = R.id.clytOpt;
      ConstraintLayout clytOpt = ViewBindings.findChildViewById(rootView, id);
      if (clytOpt == null) {
        break missingId;
      }

      id = R.id.ivOptCancel;
      // ivOptCancel, ivOptClear and ivOptDelete must each be ImageView instances, or the generic
      // lookup's implicit cast throws.
      ImageView ivOptCancel = ViewBindings.findChildViewById(rootView, id);
      if (ivOptCancel == null) {
        break missingId;
      }

      id = R.id.ivOptClear;
      ImageView ivOptClear = ViewBindings.findChildViewById(rootView, id);
      if (ivOptClear == null) {
        break missingId;
      }

      id = R.id.ivOptDelete;
      ImageView ivOptDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivOptDelete == null) {
        break missingId;
      }

      // Only reachable once all eight lookups returned views. The root must be a LinearLayout.
      return new ActivityCallPackageItemBinding((LinearLayout) rootView, clytContent, tvHour, tvOriginalPrice, tvCurrentPrice, clytOpt, ivOptCancel, ivOptClear, ivOptDelete);
    }
    // Builds the error text from the resource name of the id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
