/*
 * Binds the activity_call_package layout: a LinearLayout root plus eleven required descendants.
 * These are a back container, an export image, three TextViews, a RecyclerView, an empty-state
 * ConstraintLayout, a price TextView, two Buttons and a RelativeLayout. inflate produces the tree
 * and bind resolves every id in declaration order, throwing on the first absent one.
 */
package link.zhidou.free.talk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import link.zhidou.free.talk.R;

/**
 * Views of the activity_call_package layout.
 */
public final class ActivityCallPackageBinding implements ViewBinding {
  /**
   * The same object passed to bind, cast to LinearLayout, exposed through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llytBack;

  @NonNull
  public final ImageView ivExport;

  @NonNull
  public final TextView tvRechargeAccount;

  @NonNull
  public final TextView tvRemainingDuration;

  @NonNull
  public final TextView tvDaysRemaining;

  @NonNull
  public final RecyclerView rvContent;

  @NonNull
  public final ConstraintLayout clytEmpty;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final Button btRecharge;

  @NonNull
  public final RelativeLayout rlGooglePay;

  @NonNull
  public final Button btPay;

  /**
   * Private, so every instance is built by bind after each of the eleven children has been found.
   */
  private ActivityCallPackageBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llytBack, @NonNull ImageView ivExport, @NonNull TextView tvRechargeAccount, @NonNull TextView tvRemainingDuration, @NonNull TextView tvDaysRemaining, @NonNull RecyclerView rvContent, @NonNull ConstraintLayout clytEmpty, @NonNull TextView tvPrice, @NonNull Button btRecharge, @NonNull RelativeLayout rlGooglePay, @NonNull Button btPay) {
    this.rootView = rootView;
    this.llytBack = llytBack;
    this.ivExport = ivExport;
    this.tvRechargeAccount = tvRechargeAccount;
    this.tvRemainingDuration = tvRemainingDuration;
    this.tvDaysRemaining = tvDaysRemaining;
    this.rvContent = rvContent;
    this.clytEmpty = clytEmpty;
    this.tvPrice = tvPrice;
    this.btRecharge = btRecharge;
    this.rlGooglePay = rlGooglePay;
    this.btPay = btPay;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCallPackageBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a null parent with no attaching, so the caller must add the root somewhere
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCallPackageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is passed as false. With a parent, that still lets the inflater derive layout
    // params from it.
    View root = inflater.inflate(R.layout.activity_call_package, parent, false);
    if (attachToParent) {
      // This addView is the only place the root gets attached. It throws when parent is null and
      // attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCallPackageBinding bind(@NonNull View rootView) {
    int id;
    // Eleven ids are checked one after another. A break leaves id set to the first failure, so if
    // btRecharge and btPay are both missing, the message names btRecharge and btPay is never
    // looked up.
    missingId: {
      id = R.id.llytBack;
      LinearLayout llytBack = ViewBindings.findChildViewById(rootView, id);
      if (llytBack == null) {
        break missingId;
      }

      id = R.id.ivExport;
      ImageView ivExport = ViewBindings.findChildViewById(rootView, id);
      if (ivExport == null) {
        break missingId;
      }

      id = R.id.tvRechargeAccount;
      TextView tvRechargeAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvRechargeAccount == null) {
        break missingId;
      }

      id = R.id.tvRemainingDuration;
      TextView tvRemainingDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvRemainingDuration == null) {
        break missingId;
      }

      id = R.id.tvDaysRemaining;
      TextView tvDaysRemaining = ViewBindings.findChildViewById(rootView, id);
      if (tvDaysRemaining == null) {
        break missingId;
      }

      id = R.id.rvContent;
      RecyclerView rvContent = ViewBindings.findChildViewById(rootView, id);
      if (rvContent == null) {
        break missingId;
      }

      id = R.id.clytEmpty;
      ConstraintLayout clytEmpty = ViewBindings.findChildViewById(rootView, id);
      if (clytEmpty == null) {
        break missingId;
      }

      id = R.id.tvPrice;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.btRecharge;
      // Found views are cast to the declared type, Button here and RelativeLayout below. A view of
      // an unrelated class under the same id throws ClassCastException.
      Button btRecharge = ViewBindings.findChildViewById(rootView, id);
      if (btRecharge == null) {
        break missingId;
      }

      id = R.id.rlGooglePay;
      RelativeLayout rlGooglePay = ViewBindings.findChildViewById(rootView, id);
      if (rlGooglePay == null) {
        break missingId;
      }

      id = R.id.btPay;
      Button btPay = ViewBindings.findChildViewById(rootView, id);
      if (btPay == null) {
        break missingId;
      }

      // Runs only when no lookup returned null. A root other than LinearLayout fails this cast.
      return new ActivityCallPackageBinding((LinearLayout) rootView, llytBack, ivExport, tvRechargeAccount, tvRemainingDuration, tvDaysRemaining, rvContent, clytEmpty, tvPrice, btRecharge, rlGooglePay, btPay);
    }
    // The failing id's resource name becomes part of the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
