/*
 * Wraps a layout whose root is a single FrameLayout that serves as the fragment container. inflate
 * loads it and bind wraps the root. No child lookup is done, so fragContainer and the root are the
 * same view.
 */
package link.zhidou.free.talk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import link.zhidou.free.talk.R;

public final class ActivityFragmentContainerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout fragContainer;

  private ActivityFragmentContainerBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout fragContainer) {
    this.rootView = rootView;
    this.fragContainer = fragContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFragmentContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFragmentContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_fragment_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFragmentContainerBinding bind(@NonNull View rootView) {
    // No child lookup would surface a null root here, so this check reports it directly.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The container is the root view itself, found without any id lookup; a root that is not a
    // FrameLayout fails this cast.
    FrameLayout fragContainer = (FrameLayout) rootView;

    return new ActivityFragmentContainerBinding((FrameLayout) rootView, fragContainer);
  }
}
