package link.zhidou.free.talk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import f3.b_2;

import i.o0_2;
import i.q0_2;

import link.zhidou.free.talk.R;

/**
 * The layout is a single FrameLayout, so rootView and fragContainer always refer to the same view
 * object.
 */
public final class ActivityFragmentContainerBinding implements b_2 {
  @o0_2
  private final FrameLayout rootView;

  @o0_2
  public final FrameLayout fragContainer;

  private ActivityFragmentContainerBinding(@o0_2 FrameLayout rootView,
      @o0_2 FrameLayout fragContainer) {
    this.rootView = rootView;
    this.fragContainer = fragContainer;
  }

  @Override
  @o0_2
  public FrameLayout getRoot() {
    return rootView;
  }

  @o0_2
  public static ActivityFragmentContainerBinding inflate(@o0_2 LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @o0_2
  public static ActivityFragmentContainerBinding inflate(@o0_2 LayoutInflater inflater,
      @q0_2 ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_fragment_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @o0_2
  public static ActivityFragmentContainerBinding bind(@o0_2 View rootView) {
    // A null root fails here with the message "rootView" instead of at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // There is no child lookup because the root is the container itself. A root that is not a
    // FrameLayout throws ClassCastException.
    FrameLayout fragContainer = (FrameLayout) rootView;

    return new ActivityFragmentContainerBinding((FrameLayout) rootView, fragContainer);
  }
}
