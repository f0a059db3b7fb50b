/*
 * Gives typed access to the four views inside a layout whose root is a FrameLayout. inflate
 * creates the view tree from R.layout.view_pip and hands its root to bind, while bind alone can
 * wrap a root that was inflated elsewhere. bind fails with a NullPointerException naming the first
 * child id it cannot find. It also casts the root to FrameLayout, so any root passed in has to be
 * one.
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
 * Binding for R.layout.view_pip: the frame that holds a screen's content and its
 * picture-in-picture overlay.
 */
public final class ViewPipBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout clytPip;

  @NonNull
  public final ImageView ivPipMic;

  @NonNull
  public final LinearLayout llytPipDisconnected;

  @NonNull
  public final TextView tvPipTransResult;

  private ViewPipBinding(@NonNull FrameLayout rootView, @NonNull ConstraintLayout clytPip,
      @NonNull ImageView ivPipMic, @NonNull LinearLayout llytPipDisconnected,
      @NonNull TextView tvPipTransResult) {
    this.rootView = rootView;
    this.clytPip = clytPip;
    this.ivPipMic = ivPipMic;
    this.llytPipDisconnected = llytPipDisconnected;
    this.tvPipTransResult = tvPipTransResult;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPipBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the new view is left unattached and its root layout parameters
    // are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachment forced off and adds the view afterwards. The returned root is
    // therefore always the inflated view itself, not the parent that LayoutInflater returns when
    // it attaches.
    View root = inflater.inflate(R.layout.view_pip, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPipBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress, so the failure path below reports the first missing child.
    int id;
    missingId: {
      id = R.id.clytPip;
      ConstraintLayout clytPip = ViewBindings.findChildViewById(rootView, id);
      if (clytPip == null) {
        break missingId;
      }

      id = R.id.ivPipMic;
      ImageView ivPipMic = ViewBindings.findChildViewById(rootView, id);
      if (ivPipMic == null) {
        break missingId;
      }

      id = R.id.llytPipDisconnected;
      LinearLayout llytPipDisconnected = ViewBindings.findChildViewById(rootView, id);
      if (llytPipDisconnected == null) {
        break missingId;
      }

      id = R.id.tvPipTransResult;
      TextView tvPipTransResult = ViewBindings.findChildViewById(rootView, id);
      if (tvPipTransResult == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a FrameLayout; the child lookups
      // above do not check the root's type.
      return new ViewPipBinding((FrameLayout) rootView, clytPip, ivPipMic, llytPipDisconnected,
          tvPipTransResult);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
