/*
 * Binds the activity_join_call layout to its three required children: a back image, an EditText
 * and a Button. The inflate overloads create the views and call bind, which finds each child in
 * turn and throws naming the first id it could not find.
 */
package link.zhidou.free.talk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import link.zhidou.free.talk.R;

/**
 * Views of the activity_join_call layout.
 */
public final class ActivityJoinCallBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final EditText edtRoomNo;

  @NonNull
  public final Button btJoin;

  /**
   * Only bind calls this, after checking that all three views exist.
   */
  private ActivityJoinCallBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack, @NonNull EditText edtRoomNo, @NonNull Button btJoin) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.edtRoomNo = edtRoomNo;
    this.btJoin = btJoin;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityJoinCallBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityJoinCallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater is never asked to attach; a non-null parent only shapes layout params.
    View root = inflater.inflate(R.layout.activity_join_call, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityJoinCallBinding bind(@NonNull View rootView) {
    int id;
    // With three lookups in sequence, a missing edtRoomNo stops the block with id set to
    // R.id.edtRoomNo, and btJoin is not searched.
    missingId: {
      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.edtRoomNo;
      EditText edtRoomNo = ViewBindings.findChildViewById(rootView, id);
      if (edtRoomNo == null) {
        break missingId;
      }

      id = R.id.btJoin;
      Button btJoin = ViewBindings.findChildViewById(rootView, id);
      if (btJoin == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws.
      return new ActivityJoinCallBinding((LinearLayout) rootView, ivBack, edtRoomNo, btJoin);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
