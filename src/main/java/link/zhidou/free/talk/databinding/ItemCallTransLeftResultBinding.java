/*
 * Holds the five child views of one item_call_trans_left_result row under its LinearLayout root:
 * an avatar image, three TextViews and a plain View called vCheck. The inflate overloads create a
 * row, and bind resolves its children by id. The lookups therefore run once, when a binding is
 * made, and the fields are reused afterwards.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import link.zhidou.free.talk.R;

/**
 * Views of the item_call_trans_left_result layout.
 */
public final class ItemCallTransLeftResultBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final TextView tvOrigin;

  @NonNull
  public final TextView tvTranslate;

  @NonNull
  public final TextView tvDate;

  /**
   * Bound as a bare View, so any widget type carrying this id is accepted.
   */
  @NonNull
  public final View vCheck;

  private ItemCallTransLeftResultBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivAvatar, @NonNull TextView tvOrigin, @NonNull TextView tvTranslate, @NonNull TextView tvDate, @NonNull View vCheck) {
    this.rootView = rootView;
    this.ivAvatar = ivAvatar;
    this.tvOrigin = tvOrigin;
    this.tvTranslate = tvTranslate;
    this.tvDate = tvDate;
    this.vCheck = vCheck;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCallTransLeftResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCallTransLeftResultBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing the parent lets the root's layout attributes become layout params of the parent's
    // type. The root is added below only when attachToParent is true, and a true flag needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_call_trans_left_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCallTransLeftResultBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in the order ivAvatar, tvOrigin, tvTranslate, tvDate, vCheck. The first null
      // stops the search, and its id goes into the exception.
      id = R.id.ivAvatar;
      ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.tvOrigin;
      TextView tvOrigin = ViewBindings.findChildViewById(rootView, id);
      if (tvOrigin == null) {
        break missingId;
      }

      id = R.id.tvTranslate;
      TextView tvTranslate = ViewBindings.findChildViewById(rootView, id);
      if (tvTranslate == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.vCheck;
      View vCheck = ViewBindings.findChildViewById(rootView, id);
      if (vCheck == null) {
        break missingId;
      }

      // If rootView is not a LinearLayout, this cast throws ClassCastException before any binding
      // is returned.
      return new ItemCallTransLeftResultBinding((LinearLayout) rootView, ivAvatar, tvOrigin, tvTranslate, tvDate, vCheck);
    }
    // Reached only by a break, with id still set to the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
