/*
 * Binds the three child views of the calls_include_title_bar layout, whose root is a LinearLayout,
 * to final fields. The inflate methods inflate the layout and pass the root to bind. bind looks up
 * ivBack, tvTitle and ivSettings in that order and throws a NullPointerException naming the first
 * id it cannot find, so a returned binding always has all three views.
 */
package link.zhidou.video.call.databinding;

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

import link.zhidou.video.call.R;

/**
 * Views of the calls_include_title_bar layout.
 */
public final class CallsIncludeTitleBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ImageView ivSettings;

  private CallsIncludeTitleBarBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack, @NonNull TextView tvTitle, @NonNull ImageView ivSettings) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.tvTitle = tvTitle;
    this.ivSettings = ivSettings;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallsIncludeTitleBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallsIncludeTitleBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating against the parent without attaching gives the root layout params of the parent's
    // type; a true attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.calls_include_title_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallsIncludeTitleBarBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id first, so a break out of this block leaves the missing
    // view's id for the message below.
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

      id = R.id.ivSettings;
      ImageView ivSettings = ViewBindings.findChildViewById(rootView, id);
      if (ivSettings == null) {
        break missingId;
      }

      // The cast requires the view passed in to be a LinearLayout; any other type throws
      // ClassCastException.
      return new CallsIncludeTitleBarBinding((LinearLayout) rootView, ivBack, tvTitle, ivSettings);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
