/*
 * Wraps the activity_record_list layout: a root LinearLayout that holds a back image, a title, a
 * RecyclerView and a ConstraintLayout named clytEmpty. inflate builds the tree and passes it to
 * bind. bind looks up the four children by id and builds the binding only when all of them are
 * present; otherwise it throws before any binding exists.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import link.zhidou.free.talk.R;

/**
 * Views of the activity_record_list layout.
 */
public final class ActivityRecordListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final RecyclerView rvContent;

  @NonNull
  public final ConstraintLayout clytEmpty;

  private ActivityRecordListBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack, @NonNull TextView tvTitle, @NonNull RecyclerView rvContent, @NonNull ConstraintLayout clytEmpty) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.tvTitle = tvTitle;
    this.rvContent = rvContent;
    this.clytEmpty = clytEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecordListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecordListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // With a null parent, as from the single-argument inflate, the root is built without parent
    // layout params, and attachToParent must stay false.
    View root = inflater.inflate(R.layout.activity_record_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecordListBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order ivBack, tvTitle, rvContent, clytEmpty. A null from any of them
    // breaks out with id still set to that view's id, so the exception names only the first
    // missing view.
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

      // rootView must be a LinearLayout, or this cast throws ClassCastException instead of the
      // missing-view error.
      return new ActivityRecordListBinding((LinearLayout) rootView, ivBack, tvTitle, rvContent, clytEmpty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
