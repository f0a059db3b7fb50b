/*
 * Finds and holds the six required child views of the calls_activity_invitation_call layout; one
 * of them is the included title bar, wrapped in its own binding. inflate builds the layout and
 * calls bind, which checks each id in turn and throws a NullPointerException naming the first
 * missing one.
 */
package link.zhidou.video.call.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import link.zhidou.video.call.R;

/**
 * Views of the calls_activity_invitation_call layout.
 */
public final class CallsActivityInvitationCallBinding implements ViewBinding {
  /**
   * bind casts the root to LinearLayout, so the layout's top-level element must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding built from the view found under R.id.top, not the view itself.
   */
  @NonNull
  public final CallsIncludeTitleBarBinding top;

  @NonNull
  public final ImageView imCall;

  /**
   * Looked up under R.id.tvInvitationRreminder, spelled the same as the field.
   */
  @NonNull
  public final TextView tvInvitationRreminder;

  @NonNull
  public final LinearLayout llLanguageSettings;

  @NonNull
  public final TextView tvLanguage;

  @NonNull
  public final Button btEnter;

  private CallsActivityInvitationCallBinding(@NonNull LinearLayout rootView, @NonNull CallsIncludeTitleBarBinding top, @NonNull ImageView imCall, @NonNull TextView tvInvitationRreminder, @NonNull LinearLayout llLanguageSettings, @NonNull TextView tvLanguage, @NonNull Button btEnter) {
    this.rootView = rootView;
    this.top = top;
    this.imCall = imCall;
    this.tvInvitationRreminder = tvInvitationRreminder;
    this.llLanguageSettings = llLanguageSettings;
    this.tvLanguage = tvLanguage;
    this.btEnter = btEnter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallsActivityInvitationCallBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, no layout params come from a parent and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallsActivityInvitationCallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates detached and adds the root afterwards when asked, so the result always wraps the
    // layout's own root.
    View root = inflater.inflate(R.layout.calls_activity_invitation_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallsActivityInvitationCallBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves id at the missing view's id and falls through to the throw after the
    // block.
    missingId: {
      id = R.id.top;
      View top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }
      CallsIncludeTitleBarBinding binding_top = CallsIncludeTitleBarBinding.bind(top);

      id = R.id.imCall;
      ImageView imCall = ViewBindings.findChildViewById(rootView, id);
      if (imCall == null) {
        break missingId;
      }

      id = R.id.tvInvitationRreminder;
      TextView tvInvitationRreminder = ViewBindings.findChildViewById(rootView, id);
      if (tvInvitationRreminder == null) {
        break missingId;
      }

      id = R.id.llLanguageSettings;
      LinearLayout llLanguageSettings = ViewBindings.findChildViewById(rootView, id);
      if (llLanguageSettings == null) {
        break missingId;
      }

      id = R.id.tvLanguage;
      TextView tvLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguage == null) {
        break missingId;
      }

      id = R.id.btEnter;
      Button btEnter = ViewBindings.findChildViewById(rootView, id);
      if (btEnter == null) {
        break missingId;
      }

      // Reached only when all six lookups returned views.
      return new CallsActivityInvitationCallBinding((LinearLayout) rootView, binding_top, imCall, tvInvitationRreminder, llLanguageSettings, tvLanguage, btEnter);
    }
    // For example, if the layout has no btEnter, the last step breaks and the message carries the
    // resource name of R.id.btEnter.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
