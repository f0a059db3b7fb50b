/*
 * Binds the connect screen's layout to typed view references. inflate loads the layout, optionally
 * adds it to a parent, and passes the root to bind. bind looks up each required child by id, in a
 * fixed order. It stops at the first child it cannot find and throws NullPointerException naming
 * that id; otherwise it builds a holder whose final fields keep those views for the binding's
 * life. getRoot returns the root ConstraintLayout for the caller to set as content.
 */
package link.zhidou.free.talk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import link.zhidou.free.talk.R;
import link.zhidou.zdwidget.textview.ImageTextView;

public final class ActivityConnectBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot; typed as ConstraintLayout because bind casts the
   * given root to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivSearchResultClose;

  @NonNull
  public final RecyclerView rvSearchResult;

  @NonNull
  public final TextView tvConnect;

  @NonNull
  public final ImageTextView tvConnectState;

  @NonNull
  public final ImageTextView tvMac;

  @NonNull
  public final ImageTextView tvName;

  @NonNull
  public final TextView tvSearchResultTitle;

  @NonNull
  public final TextView tvVersion;

  /**
   * A ConstraintLayout found by id inside the root, distinct from rootView itself.
   */
  @NonNull
  public final ConstraintLayout vSearchResult;

  private ActivityConnectBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivSearchResultClose, @NonNull RecyclerView rvSearchResult,
      @NonNull TextView tvConnect, @NonNull ImageTextView tvConnectState,
      @NonNull ImageTextView tvMac, @NonNull ImageTextView tvName,
      @NonNull TextView tvSearchResultTitle, @NonNull TextView tvVersion,
      @NonNull ConstraintLayout vSearchResult) {
    this.rootView = rootView;
    this.ivSearchResultClose = ivSearchResultClose;
    this.rvSearchResult = rvSearchResult;
    this.tvConnect = tvConnect;
    this.tvConnectState = tvConnectState;
    this.tvMac = tvMac;
    this.tvName = tvName;
    this.tvSearchResultTitle = tvSearchResultTitle;
    this.tvVersion = tvVersion;
    this.vSearchResult = vSearchResult;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConnectBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no layout params from a parent container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached so the inflated view itself comes back; inflating with attach
    // true would return the parent instead, and bind would then search the wrong view.
    View root = inflater.inflate(R.layout.activity_connect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConnectBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id whose lookup
    // failed.
    int id;
    // Any break leaves this block and skips the return, landing on the error path below; the
    // lookups run in field order.
    missingId: {
      id = R.id.ivSearchResultClose;
      AppCompatImageView ivSearchResultClose = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivSearchResultClose == null) {
        break missingId;
      }

      id = R.id.rvSearchResult;
      RecyclerView rvSearchResult = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvSearchResult == null) {
        break missingId;
      }

      id = R.id.tvConnect;
      TextView tvConnect = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvConnect == null) {
        break missingId;
      }

      id = R.id.tvConnectState;
      ImageTextView tvConnectState = (ImageTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvConnectState == null) {
        break missingId;
      }

      id = R.id.tvMac;
      ImageTextView tvMac = (ImageTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMac == null) {
        break missingId;
      }

      id = R.id.tvName;
      ImageTextView tvName = (ImageTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvSearchResultTitle;
      TextView tvSearchResultTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSearchResultTitle == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      id = R.id.vSearchResult;
      ConstraintLayout vSearchResult = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (vSearchResult == null) {
        break missingId;
      }

      // The root passed to bind must itself be a ConstraintLayout, or this cast throws
      // ClassCastException.
      return new ActivityConnectBinding((ConstraintLayout) rootView, ivSearchResultClose,
          rvSearchResult, tvConnect, tvConnectState, tvMac, tvName, tvSearchResultTitle, tvVersion,
          vSearchResult);
    }
    // Turns the numeric id into its resource name, such as package:id/tvVersion, for a readable
    // error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
