/*
 * Gives typed, non-null access to six views of activity_call_history_details: two images, three
 * TextViews and a RecyclerView. inflate creates the tree and hands it to bind. bind looks each
 * view up once in a fixed sequence and throws on the first absent id.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import link.zhidou.free.talk.R;

/**
 * Views of the activity_call_history_details layout.
 */
public final class ActivityCallHistoryDetailsBinding implements ViewBinding {
  /**
   * Set from the view passed to bind, cast to LinearLayout, and returned unchanged by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ImageView ivExport;

  @NonNull
  public final TextView tvLeft;

  @NonNull
  public final TextView tvRight;

  @NonNull
  public final RecyclerView rvContent;

  private ActivityCallHistoryDetailsBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack, @NonNull TextView tvTitle, @NonNull ImageView ivExport, @NonNull TextView tvLeft, @NonNull TextView tvRight, @NonNull RecyclerView rvContent) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.tvTitle = tvTitle;
    this.ivExport = ivExport;
    this.tvLeft = tvLeft;
    this.tvRight = tvRight;
    this.rvContent = rvContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCallHistoryDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false, so the result is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCallHistoryDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaching is never delegated to the inflater. When a parent is given it only shapes the
    // root's layout params.
    View root = inflater.inflate(R.layout.activity_call_history_details, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; otherwise addView throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCallHistoryDetailsBinding bind(@NonNull View rootView) {
    int id;
    // The block is left early at the first missing view. Because id is assigned before each
    // search, the thrown message names exactly that view; if tvLeft and rvContent are both absent,
    // tvLeft is reported.
    missingId: {
      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.ivExport;
      ImageView ivExport = ViewBindings.findChildViewById(rootView, id);
      if (ivExport == null) {
        break missingId;
      }

      id = R.id.tvLeft;
      TextView tvLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvLeft == null) {
        break missingId;
      }

      id = R.id.tvRight;
      TextView tvRight = ViewBindings.findChildViewById(rootView, id);
      if (tvRight == null) {
        break missingId;
      }

      id = R.id.rvContent;
      RecyclerView rvContent = ViewBindings.findChildViewById(rootView, id);
      if (rvContent == null) {
        break missingId;
      }

      // Built only when all six lookups succeeded. The root must be a LinearLayout or this cast
      // throws.
      return new ActivityCallHistoryDetailsBinding((LinearLayout) rootView, ivBack, tvTitle, ivExport, tvLeft, tvRight, rvContent);
    }
    // Looks up the resource name of the failing id to build the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
