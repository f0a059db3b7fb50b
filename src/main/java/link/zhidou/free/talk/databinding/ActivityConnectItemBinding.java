package link.zhidou.free.talk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import f3.b_2;
import f3.c_2;

import i.o0_2;
import i.q0_2;

import link.zhidou.free.talk.R;

/**
 * Binding for R.layout.activity_connect_item. Only bind builds it, so all three text views are
 * non-null once it exists.
 */
public final class ActivityConnectItemBinding implements b_2 {
  @o0_2
  private final ConstraintLayout rootView;

  @o0_2
  public final TextView tvConnect;

  @o0_2
  public final TextView tvMac;

  @o0_2
  public final TextView tvName;

  private ActivityConnectItemBinding(@o0_2 ConstraintLayout rootView,
      @o0_2 TextView tvConnect, @o0_2 TextView tvMac, @o0_2 TextView tvName) {
    this.rootView = rootView;
    this.tvConnect = tvConnect;
    this.tvMac = tvMac;
    this.tvName = tvName;
  }

  @Override
  @o0_2
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @o0_2
  public static ActivityConnectItemBinding inflate(@o0_2 LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @o0_2
  public static ActivityConnectItemBinding inflate(@o0_2 LayoutInflater inflater,
      @q0_2 ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout params. Attaching happens below,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_connect_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @o0_2
  public static ActivityConnectItemBinding bind(@o0_2 View rootView) {
    // Keeps the id being tried so the exception names the first missing view. The order is
    // tvConnect, tvMac, tvName.
    int id;
    missingId: {
      id = R.id.tvConnect;
      TextView tvConnect = (TextView) c_2.a(rootView, id);
      if (tvConnect == null) {
        break missingId;
      }

      id = R.id.tvMac;
      TextView tvMac = (TextView) c_2.a(rootView, id);
      if (tvMac == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = (TextView) c_2.a(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout.
      return new ActivityConnectItemBinding((ConstraintLayout) rootView, tvConnect, tvMac, tvName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
