/*
 * Builds the holder for the layout zdwidget_popup_dialog_simple_msg: a check box, four text views
 * and two divider views. The inflate methods create the view tree and hand its root to bind. bind
 * resolves each child by ID in order and builds the holder only when all seven are present.
 * Otherwise it reports the first ID it could not find.
 */
package link.zhidou.free.talk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import link.zhidou.free.talk.R;

public final class ZdwidgetPopupDialogSimpleMsgBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox cbMsg;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvMsg;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View vDividerH;

  @NonNull
  public final View vDividerV;

  /**
   * Only bind calls this, after all seven lookups have returned non-null views.
   */
  private ZdwidgetPopupDialogSimpleMsgBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox cbMsg, @NonNull TextView tvCancel, @NonNull TextView tvConfirm,
      @NonNull TextView tvMsg, @NonNull TextView tvTitle, @NonNull View vDividerH,
      @NonNull View vDividerV) {
    this.rootView = rootView;
    this.cbMsg = cbMsg;
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
    this.tvMsg = tvMsg;
    this.tvTitle = tvTitle;
    this.vDividerH = vDividerH;
    this.vDividerV = vDividerV;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ZdwidgetPopupDialogSimpleMsgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing attachToParent true with a null parent fails with NullPointerException at addView.
   */
  @NonNull
  public static ZdwidgetPopupDialogSimpleMsgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false, so the root view is returned, and attaches it afterwards
    // only when asked. Either way bind receives the layout's own root.
    View root = inflater.inflate(R.layout.zdwidget_popup_dialog_simple_msg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ZdwidgetPopupDialogSimpleMsgBinding bind(@NonNull View rootView) {
    // Holds the ID of the current lookup. When a lookup fails, the error path reads the failed ID
    // from here.
    int id;
    missingId: {
      id = R.id.cbMsg;
      CheckBox cbMsg = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbMsg == null) {
        break missingId;
      }

      id = R.id.tvCancel;
      TextView tvCancel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvConfirm;
      TextView tvConfirm = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tvMsg;
      TextView tvMsg = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMsg == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.vDividerH;
      // The two dividers need no cast because they are kept as plain View. A divider with any view
      // class still passes the lookup.
      View vDividerH = ViewBindings.findChildViewById(rootView, id);
      if (vDividerH == null) {
        break missingId;
      }

      id = R.id.vDividerV;
      View vDividerV = ViewBindings.findChildViewById(rootView, id);
      if (vDividerV == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new ZdwidgetPopupDialogSimpleMsgBinding((ConstraintLayout) rootView, cbMsg, tvCancel,
          tvConfirm, tvMsg, tvTitle, vDividerH, vDividerV);
    }
    // With cbMsg present but tvCancel missing, id still equals R.id.tvCancel here, and its full
    // resource name is added to the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
