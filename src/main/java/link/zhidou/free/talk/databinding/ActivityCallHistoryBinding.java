/*
 * Binds the activity_call_history layout by finding eight required descendants once and storing
 * them in final fields, with the outer LinearLayout as the root. inflate builds the view tree and
 * passes it to bind. bind checks the ids in declaration order and aborts at the first one it
 * cannot find.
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
import link.zhidou.zdwidget.recyclerview.SlideRecyclerView;

import link.zhidou.free.talk.R;

/**
 * Views of the activity_call_history layout.
 */
public final class ActivityCallHistoryBinding implements ViewBinding {
  /**
   * Holds the view given to bind, cast to LinearLayout, and is what getRoot returns.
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
  public final ConstraintLayout clytLoading;

  @NonNull
  public final ConstraintLayout clytEmpty;

  @NonNull
  public final SlideRecyclerView rvContent;

  @NonNull
  public final ImageView floatingActionButtonTop;

  @NonNull
  public final ImageView floatingActionButtonBottom;

  private ActivityCallHistoryBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack, @NonNull TextView tvTitle, @NonNull ImageView ivExport, @NonNull ConstraintLayout clytLoading, @NonNull ConstraintLayout clytEmpty, @NonNull SlideRecyclerView rvContent, @NonNull ImageView floatingActionButtonTop, @NonNull ImageView floatingActionButtonBottom) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.tvTitle = tvTitle;
    this.ivExport = ivExport;
    this.clytLoading = clytLoading;
    this.clytEmpty = clytEmpty;
    this.rvContent = rvContent;
    this.floatingActionButtonTop = floatingActionButtonTop;
    this.floatingActionButtonBottom = floatingActionButtonBottom;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCallHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root is returned detached and has no
    // parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCallHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The false argument keeps the inflater from attaching. The parent is used only to build
    // layout params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_call_history, parent, false);
    if (attachToParent) {
      // If parent is null here, attachToParent being true leads to a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCallHistoryBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so breaking out of this labeled block leaves it holding the
    // id that failed. When ivBack is missing, id is R.id.ivBack and nothing after it is searched.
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

      id = R.id.clytLoading;
      ConstraintLayout clytLoading = ViewBindings.findChildViewById(rootView, id);
      if (clytLoading == null) {
        break missingId;
      }

      id = R.id.clytEmpty;
      ConstraintLayout clytEmpty = ViewBindings.findChildViewById(rootView, id);
      if (clytEmpty == null) {
        break missingId;
      }

      id = R.id.rvContent;
      // The cast here is to SlideRecyclerView. A descendant with this id but a different class
      // throws ClassCastException instead of reaching the null check.
      SlideRecyclerView rvContent = ViewBindings.findChildViewById(rootView, id);
      if (rvContent == null) {
        break missingId;
      }

      id = R.id.floatingActionButtonTop;
      ImageView floatingActionButtonTop = ViewBindings.findChildViewById(rootView, id);
      if (floatingActionButtonTop == null) {
        break missingId;
      }

      id = R.id.floatingActionButtonBottom;
      ImageView floatingActionButtonBottom = ViewBindings.findChildViewById(rootView, id);
      if (floatingActionButtonBottom == null) {
        break missingId;
      }

      // Runs only after all eight lookups found a view. A root that is not a LinearLayout fails
      // this cast.
      return new ActivityCallHistoryBinding((LinearLayout) rootView, ivBack, tvTitle, ivExport, clytLoading, clytEmpty, rvContent, floatingActionButtonTop, floatingActionButtonBottom);
    }
    // Converts the failing id to its resource name, in package:type/entry form, and reports it as
    // a NullPointerException rather than returning null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
