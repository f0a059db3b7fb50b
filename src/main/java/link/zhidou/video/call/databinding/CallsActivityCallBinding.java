/*
 * Finds and holds the nine required child views of the calls_activity_call layout as typed fields.
 * inflate creates the layout and passes it to bind. bind looks up each child by id in a fixed
 * order and wraps the included title bar in its own binding. It builds the object only when every
 * view is present; the first missing id ends the lookup with a NullPointerException that names it.
 */
package link.zhidou.video.call.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import link.zhidou.video.call.R;

/**
 * Views of the calls_activity_call layout.
 */
public final class CallsActivityCallBinding implements ViewBinding {
  /**
   * Root of the inflated layout; bind casts it to LinearLayout, so the layout's root must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding created from the view found under R.id.top, not that view itself.
   */
  @NonNull
  public final CallsIncludeTitleBarBinding top;

  @NonNull
  public final LinearLayout llOurLanguage;

  @NonNull
  public final TextView tvOurLanguage;

  @NonNull
  public final LinearLayout llTheOtherSide;

  @NonNull
  public final TextView tvTheOtherSide;

  @NonNull
  public final LinearLayout btVideo;

  @NonNull
  public final LinearLayout btVoice;

  @NonNull
  public final Button btInvite;

  @NonNull
  public final TextView tvRoomNumberAdded;

  private CallsActivityCallBinding(@NonNull LinearLayout rootView, @NonNull CallsIncludeTitleBarBinding top, @NonNull LinearLayout llOurLanguage, @NonNull TextView tvOurLanguage, @NonNull LinearLayout llTheOtherSide, @NonNull TextView tvTheOtherSide, @NonNull LinearLayout btVideo, @NonNull LinearLayout btVoice, @NonNull Button btInvite, @NonNull TextView tvRoomNumberAdded) {
    this.rootView = rootView;
    this.top = top;
    this.llOurLanguage = llOurLanguage;
    this.tvOurLanguage = tvOurLanguage;
    this.llTheOtherSide = llTheOtherSide;
    this.tvTheOtherSide = tvTheOtherSide;
    this.btVideo = btVideo;
    this.btVoice = btVoice;
    this.btInvite = btInvite;
    this.tvRoomNumberAdded = tvRoomNumberAdded;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallsActivityCallBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a parent and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallsActivityCallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated with attach set to false and added by hand, so the returned root is the layout's
    // own view rather than the parent, while parent still supplies layout params.
    View root = inflater.inflate(R.layout.calls_activity_call, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, and parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallsActivityCallBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it holds the id that was not found.
    int id;
    // A labelled block: every break jumps past the return to the error path below, and success
    // returns from inside, so the block never simply falls through.
    missingId: {
      id = R.id.top;
      View top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }
      CallsIncludeTitleBarBinding binding_top = CallsIncludeTitleBarBinding.bind(top);

      id = R.id.llOurLanguage;
      LinearLayout llOurLanguage = ViewBindings.findChildViewById(rootView, id);
      if (llOurLanguage == null) {
        break missingId;
      }

      id = R.id.tvOurLanguage;
      TextView tvOurLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvOurLanguage == null) {
        break missingId;
      }

      id = R.id.llTheOtherSide;
      LinearLayout llTheOtherSide = ViewBindings.findChildViewById(rootView, id);
      if (llTheOtherSide == null) {
        break missingId;
      }

      id = R.id.tvTheOtherSide;
      TextView tvTheOtherSide = ViewBindings.findChildViewById(rootView, id);
      if (tvTheOtherSide == null) {
        break missingId;
      }

      id = R.id.btVideo;
      LinearLayout btVideo = ViewBindings.findChildViewById(rootView, id);
      if (btVideo == null) {
        break missingId;
      }

      id = R.id.btVoice;
      LinearLayout btVoice = ViewBindings.findChildViewById(rootView, id);
      if (btVoice == null) {
        break missingId;
      }

      id = R.id.btInvite;
      Button btInvite = ViewBindings.findChildViewById(rootView, id);
      if (btInvite == null) {
        break missingId;
      }

      id = R.id.tvRoomNumberAdded;
      TextView tvRoomNumberAdded = ViewBindings.findChildViewById(rootView, id);
      if (tvRoomNumberAdded == null) {
        break missingId;
      }

      return new CallsActivityCallBinding((LinearLayout) rootView, binding_top, llOurLanguage, tvOurLanguage, llTheOtherSide, tvTheOtherSide, btVideo, btVoice, btInvite, tvRoomNumberAdded);
    }
    // For example, a layout lacking tvOurLanguage stops at that step, and the message carries the
    // name that getResourceName gives for R.id.tvOurLanguage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
