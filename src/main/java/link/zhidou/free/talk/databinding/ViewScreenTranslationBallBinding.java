/*
 * Holds references to the three views of view_screen_translation_ball. The inflate overloads
 * create the view tree and hand its root to bind. bind checks each view in order and throws,
 * naming the first one missing, so a built binding always has all three fields set.
 */
package link.zhidou.free.talk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import link.zhidou.free.talk.R;
import link.zhidou.zdwidget.voicewave.VoiceSinLineView;

public final class ViewScreenTranslationBallBinding implements ViewBinding {
  /**
   * Typed as FrameLayout, which bind enforces by casting the root it receives.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivBall;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final VoiceSinLineView voiceWave;

  private ViewScreenTranslationBallBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivBall,
      @NonNull ProgressBar pbLoading, @NonNull VoiceSinLineView voiceWave) {
    this.rootView = rootView;
    this.ivBall = ivBall;
    this.pbLoading = pbLoading;
    this.voiceWave = voiceWave;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewScreenTranslationBallBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no parent layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewScreenTranslationBallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, even when attaching is requested, so root is the layout's own FrameLayout
    // rather than the parent.
    View root = inflater.inflate(R.layout.view_screen_translation_ball, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewScreenTranslationBallBinding bind(@NonNull View rootView) {
    int id;
    // Any break jumps to the error below with id still holding the failed lookup. For example, a
    // missing pbLoading leaves id at R.id.pbLoading.
    missingId: {
      id = R.id.ivBall;
      ImageView ivBall = ViewBindings.findChildViewById(rootView, R.id.ivBall);
      if (ivBall == null) {
        break missingId;
      }

      id = R.id.pbLoading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, R.id.pbLoading);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.voiceWave;
      VoiceSinLineView voiceWave = ViewBindings.findChildViewById(rootView, R.id.voiceWave);
      if (voiceWave == null) {
        break missingId;
      }

      // The FrameLayout cast happens only after all three lookups succeed. A root of another class
      // throws ClassCastException here.
      return new ViewScreenTranslationBallBinding((FrameLayout) rootView, ivBall, pbLoading,
          voiceWave);
    }
    // Resolves the numeric id to its resource name so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
