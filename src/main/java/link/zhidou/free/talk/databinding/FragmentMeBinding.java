/*
 * Gathers nineteen views of the fragment_me layout under its root LinearLayout into one object
 * with final fields: eleven TextViews, an ImageView, five ConstraintLayouts, a ProgressBar and a
 * plain View. inflate creates the tree, and bind looks up each child by id in the same order as
 * the fields, then passes them all to the private constructor in one call. If any lookup returns
 * null, nothing is built and bind throws with that view's resource name. So a layout change that
 * drops one of these ids fails at the first bind rather than later, when the field is used.
 */
package link.zhidou.free.talk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import link.zhidou.free.talk.R;

public final class FragmentMeBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the return type of ViewBinding's
   * getRoot to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvId;

  @NonNull
  public final TextView tvState;

  @NonNull
  public final TextView tvActivateDate;

  @NonNull
  public final TextView tvCallUsageRecords;

  @NonNull
  public final TextView tvRechargeDetails;

  @NonNull
  public final TextView tvRecharge1;

  @NonNull
  public final TextView tvRecharge2;

  @NonNull
  public final TextView tvRecharge3;

  @NonNull
  public final TextView tvUpdate;

  @NonNull
  public final TextView tvVersion;

  @NonNull
  public final TextView tvLocalization;

  @NonNull
  public final ImageView ivVip;

  @NonNull
  public final ConstraintLayout clytUserInfo;

  @NonNull
  public final ConstraintLayout clRecharge;

  @NonNull
  public final ConstraintLayout clCallUsageRecorde;

  @NonNull
  public final ConstraintLayout clRechargeDetails;

  @NonNull
  public final ConstraintLayout clytUpdate;

  /**
   * Typed as ProgressBar, so the view with this id must be a ProgressBar or a subclass of it.
   */
  @NonNull
  public final ProgressBar vUpdateLoading;

  /**
   * Held only as a plain View, so any view type with this id binds, and callers get only the View
   * methods.
   */
  @NonNull
  public final View vHasUpdate;

  /**
   * The parameter order must match the call at the end of bind exactly. Many arguments share the
   * types TextView or ConstraintLayout, so a swap there would still compile but bind the wrong
   * views.
   */
  private FragmentMeBinding(@NonNull LinearLayout rootView, @NonNull TextView tvId, @NonNull TextView tvState, @NonNull TextView tvActivateDate, @NonNull TextView tvCallUsageRecords, @NonNull TextView tvRechargeDetails, @NonNull TextView tvRecharge1, @NonNull TextView tvRecharge2, @NonNull TextView tvRecharge3, @NonNull TextView tvUpdate, @NonNull TextView tvVersion, @NonNull TextView tvLocalization, @NonNull ImageView ivVip, @NonNull ConstraintLayout clytUserInfo, @NonNull ConstraintLayout clRecharge, @NonNull ConstraintLayout clCallUsageRecorde, @NonNull ConstraintLayout clRechargeDetails, @NonNull ConstraintLayout clytUpdate, @NonNull ProgressBar vUpdateLoading, @NonNull View vHasUpdate) {
    this.rootView = rootView;
    this.tvId = tvId;
    this.tvState = tvState;
    this.tvActivateDate = tvActivateDate;
    this.tvCallUsageRecords = tvCallUsageRecords;
    this.tvRechargeDetails = tvRechargeDetails;
    this.tvRecharge1 = tvRecharge1;
    this.tvRecharge2 = tvRecharge2;
    this.tvRecharge3 = tvRecharge3;
    this.tvUpdate = tvUpdate;
    this.tvVersion = tvVersion;
    this.tvLocalization = tvLocalization;
    this.ivVip = ivVip;
    this.clytUserInfo = clytUserInfo;
    this.clRecharge = clRecharge;
    this.clCallUsageRecorde = clCallUsageRecorde;
    this.clRechargeDetails = clRechargeDetails;
    this.clytUpdate = clytUpdate;
    this.vUpdateLoading = vUpdateLoading;
    this.vHasUpdate = vHasUpdate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMeBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater; the root is added to parent below instead. So
    // a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_me, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMeBinding bind(@NonNull View rootView) {
    // Each step writes id before its lookup, so after a break id is the one that had no view.
    int id;
    missingId: {
      // Example: if tvRecharge2 were absent, the first six lookups succeed, the seventh returns
      // null, id stays R.id.tvRecharge2, and the remaining twelve are never looked up.
      id = R.id.tvId;
      TextView tvId = ViewBindings.findChildViewById(rootView, id);
      if (tvId == null) {
        break missingId;
      }

      id = R.id.tvState;
      TextView tvState = ViewBindings.findChildViewById(rootView, id);
      if (tvState == null) {
        break missingId;
      }

      id = R.id.tvActivateDate;
      TextView tvActivateDate = ViewBindings.findChildViewById(rootView, id);
      if (tvActivateDate == null) {
        break missingId;
      }

      id = R.id.tvCallUsageRecords;
      TextView tvCallUsageRecords = ViewBindings.findChildViewById(rootView, id);
      if (tvCallUsageRecords == null) {
        break missingId;
      }

      id = R.id.tvRechargeDetails;
      TextView tvRechargeDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvRechargeDetails == null) {
        break missingId;
      }

      id = R.id.tvRecharge1;
      TextView tvRecharge1 = ViewBindings.findChildViewById(rootView, id);
      if (tvRecharge1 == null) {
        break missingId;
      }

      id = R.id.tvRecharge2;
      TextView tvRecharge2 = ViewBindings.findChildViewById(rootView, id);
      if (tvRecharge2 == null) {
        break missingId;
      }

      id = R.id.tvRecharge3;
      TextView tvRecharge3 = ViewBindings.findChildViewById(rootView, id);
      if (tvRecharge3 == null) {
        break missingId;
      }

      id = R.id.tvUpdate;
      TextView tvUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdate == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      id = R.id.tvLocalization;
      TextView tvLocalization = ViewBindings.findChildViewById(rootView, id);
      if (tvLocalization == null) {
        break missingId;
      }

      id = R.id.ivVip;
      ImageView ivVip = ViewBindings.findChildViewById(rootView, id);
      if (ivVip == null) {
        break missingId;
      }

      id = R.id.clytUserInfo;
      ConstraintLayout clytUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (clytUserInfo == null) {
        break missingId;
      }

      id = R.id.clRecharge;
      ConstraintLayout clRecharge = ViewBindings.findChildViewById(rootView, id);
      if (clRecharge == null) {
        break missingId;
      }

      id = R.id.clCallUsageRecorde;
      ConstraintLayout clCallUsageRecorde = ViewBindings.findChildViewById(rootView, id);
      if (clCallUsageRecorde == null) {
        break missingId;
      }

      id = R.id.clRechargeDetails;
      ConstraintLayout clRechargeDetails = ViewBindings.findChildViewById(rootView, id);
      if (clRechargeDetails == null) {
        break missingId;
      }

      id = R.id.clytUpdate;
      ConstraintLayout clytUpdate = ViewBindings.findChildViewById(rootView, id);
      if (clytUpdate == null) {
        break missingId;
      }

      id = R.id.vUpdateLoading;
      ProgressBar vUpdateLoading = ViewBindings.findChildViewById(rootView, id);
      if (vUpdateLoading == null) {
        break missingId;
      }

      // This is the last lookup, so reaching the return below means all nineteen views were found.
      id = R.id.vHasUpdate;
      View vHasUpdate = ViewBindings.findChildViewById(rootView, id);
      if (vHasUpdate == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout here, and any other root type throws ClassCastException
      // rather than the missing-view error.
      return new FragmentMeBinding((LinearLayout) rootView, tvId, tvState, tvActivateDate, tvCallUsageRecords, tvRechargeDetails, tvRecharge1, tvRecharge2, tvRecharge3, tvUpdate, tvVersion, tvLocalization, ivVip, clytUserInfo, clRecharge, clCallUsageRecorde, clRechargeDetails, clytUpdate, vUpdateLoading, vHasUpdate);
    }
    // getResourceName gives the full package:type/entry name of the missing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
