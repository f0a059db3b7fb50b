package link.zhidou.free.talk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import f3.b_2;
import f3.c_2;

import i.o0_2;
import i.q0_2;

import link.zhidou.free.talk.R;
import link.zhidou.zdwidget.textview.ImageTextView;

/**
 * Holds the views of R.layout.activity_connect. Only bind creates it, and bind returns only after
 * every lookup is non-null, so no public field is null.
 */
public final class ActivityConnectBinding implements b_2 {
  @o0_2
  private final ConstraintLayout rootView;

  @o0_2
  public final AppCompatImageView ivSearchResultClose;

  @o0_2
  public final RecyclerView rvSearchResult;

  @o0_2
  public final TextView tvConnect;

  @o0_2
  public final ImageTextView tvConnectState;

  @o0_2
  public final ImageTextView tvMac;

  @o0_2
  public final ImageTextView tvName;

  @o0_2
  public final TextView tvSearchResultTitle;

  @o0_2
  public final TextView tvVersion;

  @o0_2
  public final ConstraintLayout vSearchResult;

  private ActivityConnectBinding(@o0_2 ConstraintLayout rootView,
      @o0_2 AppCompatImageView ivSearchResultClose, @o0_2 RecyclerView rvSearchResult,
      @o0_2 TextView tvConnect, @o0_2 ImageTextView tvConnectState,
      @o0_2 ImageTextView tvMac, @o0_2 ImageTextView tvName,
      @o0_2 TextView tvSearchResultTitle, @o0_2 TextView tvVersion,
      @o0_2 ConstraintLayout vSearchResult) {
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
  @o0_2
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @o0_2
  public static ActivityConnectBinding inflate(@o0_2 LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @o0_2
  public static ActivityConnectBinding inflate(@o0_2 LayoutInflater inflater,
      @q0_2 ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for the root, but attaching is
    // done separately below. With attachToParent true, a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_connect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @o0_2
  public static ActivityConnectBinding bind(@o0_2 View rootView) {
    // Holds the id of the lookup in progress, so when a step breaks out of the block, the error
    // below names the view that came back null.
    int id;
    missingId: {
      // Lookups run in this order and stop at the first null, so if several views are missing only
      // the earliest one in this sequence is reported.
      id = R.id.ivSearchResultClose;
      AppCompatImageView ivSearchResultClose = (AppCompatImageView) c_2.a(rootView, id);
      if (ivSearchResultClose == null) {
        break missingId;
      }

      id = R.id.rvSearchResult;
      RecyclerView rvSearchResult = (RecyclerView) c_2.a(rootView, id);
      if (rvSearchResult == null) {
        break missingId;
      }

      id = R.id.tvConnect;
      TextView tvConnect = (TextView) c_2.a(rootView, id);
      if (tvConnect == null) {
        break missingId;
      }

      id = R.id.tvConnectState;
      ImageTextView tvConnectState = (ImageTextView) c_2.a(rootView, id);
      if (tvConnectState == null) {
        break missingId;
      }

      id = R.id.tvMac;
      ImageTextView tvMac = (ImageTextView) c_2.a(rootView, id);
      if (tvMac == null) {
        break missingId;
      }

      id = R.id.tvName;
      ImageTextView tvName = (ImageTextView) c_2.a(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvSearchResultTitle;
      TextView tvSearchResultTitle = (TextView) c_2.a(rootView, id);
      if (tvSearchResultTitle == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = (TextView) c_2.a(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      id = R.id.vSearchResult;
      ConstraintLayout vSearchResult = (ConstraintLayout) c_2.a(rootView, id);
      if (vSearchResult == null) {
        break missingId;
      }

      // The layout root itself must be a ConstraintLayout, otherwise this cast throws
      // ClassCastException.
      return new ActivityConnectBinding((ConstraintLayout) rootView, ivSearchResultClose,
          rvSearchResult, tvConnect, tvConnectState, tvMac, tvName, tvSearchResultTitle, tvVersion,
          vSearchResult);
    }
    // Reached only through a break. The resource name of the failing id makes the
    // NullPointerException message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
