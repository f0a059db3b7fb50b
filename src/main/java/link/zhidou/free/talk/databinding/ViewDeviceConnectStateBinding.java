/*
 * Binds the two text views of view_device_connect_state inside a parent view group the caller
 * supplies. inflate adds the layout's content straight into that parent and then binds the parent
 * itself, so the parent, not a newly created view, becomes the binding's root.
 */
package link.zhidou.free.talk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;

import link.zhidou.free.talk.R;

public final class ViewDeviceConnectStateBinding implements ViewBinding {
  /**
   * Typed as plain View with no cast, since the root is whatever view bind receives.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView tvConnect;

  @NonNull
  public final TextView tvConnectInfo;

  private ViewDeviceConnectStateBinding(@NonNull View rootView, @NonNull TextView tvConnect,
      @NonNull TextView tvConnectInfo) {
    this.rootView = rootView;
    this.tvConnect = tvConnect;
    this.tvConnectInfo = tvConnectInfo;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDeviceConnectStateBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked explicitly because the inflate call below needs a parent to attach to. Unlike the
    // other bindings, there is no overload without one.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the content to parent, and its return value is not used.
    // bind then searches under parent for both ids.
    inflater.inflate(R.layout.view_device_connect_state, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewDeviceConnectStateBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The id is set before each lookup, so a missing tvConnectInfo leaves id at
      // R.id.tvConnectInfo for the error message.
      id = R.id.tvConnect;
      TextView tvConnect = ViewBindings.findChildViewById(rootView, R.id.tvConnect);
      if (tvConnect == null) {
        break missingId;
      }

      id = R.id.tvConnectInfo;
      TextView tvConnectInfo = ViewBindings.findChildViewById(rootView, R.id.tvConnectInfo);
      if (tvConnectInfo == null) {
        break missingId;
      }

      return new ViewDeviceConnectStateBinding(rootView, tvConnect, tvConnectInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
