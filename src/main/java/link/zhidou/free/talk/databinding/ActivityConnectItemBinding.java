/*
 * Binds the connect list item layout to its three text views. inflate loads the layout and
 * optionally adds it to a parent, and bind resolves tvConnect, tvMac and tvName by id in that
 * order. The first missing id ends the lookups with a NullPointerException carrying its resource
 * name. Otherwise a holder with those final views is returned.
 */
package link.zhidou.free.talk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import link.zhidou.free.talk.R;

public final class ActivityConnectItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvConnect;

  @NonNull
  public final TextView tvMac;

  @NonNull
  public final TextView tvName;

  private ActivityConnectItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvConnect, @NonNull TextView tvMac, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.tvConnect = tvConnect;
    this.tvMac = tvMac;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConnectItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConnectItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the item view itself is returned; attaching is done by hand
    // only when asked.
    View root = inflater.inflate(R.layout.activity_connect_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConnectItemBinding bind(@NonNull View rootView) {
    int id;
    // A break here skips construction and falls through to the exception naming the id last tried.
    missingId: {
      id = R.id.tvConnect;
      TextView tvConnect = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvConnect == null) {
        break missingId;
      }

      id = R.id.tvMac;
      TextView tvMac = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMac == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // Casting requires the item root to be a ConstraintLayout; the child views are not
      // type-checked beyond their casts.
      return new ActivityConnectItemBinding((ConstraintLayout) rootView, tvConnect, tvMac, tvName);
    }
    // The id variable still holds the failed lookup's id, so the message names exactly the view
    // not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
