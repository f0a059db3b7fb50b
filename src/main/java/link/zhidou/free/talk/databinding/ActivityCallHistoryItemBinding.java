/*
 * Binds one activity_call_history_item view, whose root is a FrameLayout, to seven required
 * descendants. Among them are two LinearLayouts (llUpdate, llDelete), a ConstraintLayout content
 * area, an avatar image and three TextViews. Callers inflate the layout or pass an existing view
 * to bind, which verifies every id before returning and throws naming the first one absent.
 */
package link.zhidou.free.talk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
 * Views of the activity_call_history_item layout.
 */
public final class ActivityCallHistoryItemBinding implements ViewBinding {
  /**
   * Unlike most roots in this package, this one is a FrameLayout. getRoot returns it with that
   * type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout llUpdate;

  @NonNull
  public final LinearLayout llDelete;

  @NonNull
  public final ConstraintLayout clytContent;

  @NonNull
  public final ImageView imAvatar;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDuration;

  private ActivityCallHistoryItemBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout llUpdate, @NonNull LinearLayout llDelete, @NonNull ConstraintLayout clytContent, @NonNull ImageView imAvatar, @NonNull TextView tvName, @NonNull TextView tvDate, @NonNull TextView tvDuration) {
    this.rootView = rootView;
    this.llUpdate = llUpdate;
    this.llDelete = llDelete;
    this.clytContent = clytContent;
    this.imAvatar = imAvatar;
    this.tvName = tvName;
    this.tvDate = tvDate;
    this.tvDuration = tvDuration;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCallHistoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, producing a detached root without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCallHistoryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater never attaches the view; that is handled on the next lines so bind can run on
    // the bare root.
    View root = inflater.inflate(R.layout.activity_call_history_item, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCallHistoryItemBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block makes any null lookup jump straight to the error path with id still set to
    // the failing view. For example, if llDelete is absent, llUpdate is found, then id becomes
    // R.id.llDelete and the search stops.
    missingId: {
      id = R.id.llUpdate;
      // Only descendants of rootView are searched; the root's own id is not matched.
      LinearLayout llUpdate = ViewBindings.findChildViewById(rootView, id);
      if (llUpdate == null) {
        break missingId;
      }

      id = R.id.llDelete;
      LinearLayout llDelete = ViewBindings.findChildViewById(rootView, id);
      if (llDelete == null) {
        break missingId;
      }

      id = R.id.clytContent;
      ConstraintLayout clytContent = ViewBindings.findChildViewById(rootView, id);
      if (clytContent == null) {
        break missingId;
      }

      id = R.id.imAvatar;
      ImageView imAvatar = ViewBindings.findChildViewById(rootView, id);
      if (imAvatar == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      // Reached once all seven views exist. The root must be a FrameLayout, or this cast throws
      // ClassCastException.
      return new ActivityCallHistoryItemBinding((FrameLayout) rootView, llUpdate, llDelete, clytContent, imAvatar, tvName, tvDate, tvDuration);
    }
    // Resolves the failing id to its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
