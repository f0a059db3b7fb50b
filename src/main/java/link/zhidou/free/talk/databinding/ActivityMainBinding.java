/*
 * Binds activity_main, a FrameLayout root with twenty-six required descendants. There is a loading
 * ConstraintLayout, an llytTabs LinearLayout, eight llytTab* LinearLayouts, seven tvTab*
 * TextViews, an ivCameraTrans image and eight frag* FrameLayouts. inflate builds the tree and
 * calls bind. bind resolves all twenty-six ids once, in declaration order, and either returns a
 * binding whose fields are all non-null or throws naming the first absent id. Callers then use the
 * fields directly, with no further lookups.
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
 * Instances are made only in bind, because the constructor is private. That makes every field here
 * a view found under the root.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to FrameLayout, and returned by getRoot. Several fields below
   * are FrameLayouts too, but the root itself is never matched by any lookup.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout clytLoading;

  /**
   * llytTabs and the eight llytTab* fields are separate required lookups. None is derived from
   * another, so each must carry its own id in the layout.
   */
  @NonNull
  public final LinearLayout llytTabs;

  @NonNull
  public final LinearLayout llytTabBelreRia;

  @NonNull
  public final LinearLayout llytTabLyTrans;

  @NonNull
  public final LinearLayout llytTabVoiceTrans;

  @NonNull
  public final LinearLayout llytTabConvertTrans;

  @NonNull
  public final LinearLayout llytTabCameraTrans;

  @NonNull
  public final LinearLayout llytTabFreeTrans;

  @NonNull
  public final LinearLayout llytTabVideoCall;

  @NonNull
  public final LinearLayout llytTabMe;

  /**
   * Seven tvTab* labels are bound, one fewer than the llytTab* containers; there is no field named
   * tvTabBelreRia.
   */
  @NonNull
  public final TextView tvTabVoiceTrans;

  @NonNull
  public final TextView tvTabConvertTrans;

  @NonNull
  public final TextView tvTabCameraTrans;

  @NonNull
  public final TextView tvTabVideoCall;

  @NonNull
  public final TextView tvTabFreeTrans;

  @NonNull
  public final TextView tvTabLyTrans;

  @NonNull
  public final TextView tvTabMe;

  @NonNull
  public final ImageView ivCameraTrans;

  /**
   * The eight frag* fields are FrameLayout descendants, each checked separately in bind like every
   * other view.
   */
  @NonNull
  public final FrameLayout fragBelreRia;

  @NonNull
  public final FrameLayout fragLyTrans;

  @NonNull
  public final FrameLayout fragVoiceTrans;

  @NonNull
  public final FrameLayout fragCameraTrans;

  @NonNull
  public final FrameLayout fragConvertTrans;

  @NonNull
  public final FrameLayout fragFreeTrans;

  @NonNull
  public final FrameLayout fragVideoCall;

  @NonNull
  public final FrameLayout fragMe;

  /**
   * Receives the twenty-six children in declaration order. Adding a view means extending this
   * parameter list, the fields and the call in bind together.
   */
  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull ConstraintLayout clytLoading, @NonNull LinearLayout llytTabs, @NonNull LinearLayout llytTabBelreRia, @NonNull LinearLayout llytTabLyTrans, @NonNull LinearLayout llytTabVoiceTrans, @NonNull LinearLayout llytTabConvertTrans, @NonNull LinearLayout llytTabCameraTrans, @NonNull LinearLayout llytTabFreeTrans, @NonNull LinearLayout llytTabVideoCall, @NonNull LinearLayout llytTabMe, @NonNull TextView tvTabVoiceTrans, @NonNull TextView tvTabConvertTrans, @NonNull TextView tvTabCameraTrans, @NonNull TextView tvTabVideoCall, @NonNull TextView tvTabFreeTrans, @NonNull TextView tvTabLyTrans, @NonNull TextView tvTabMe, @NonNull ImageView ivCameraTrans, @NonNull FrameLayout fragBelreRia, @NonNull FrameLayout fragLyTrans, @NonNull FrameLayout fragVoiceTrans, @NonNull FrameLayout fragCameraTrans, @NonNull FrameLayout fragConvertTrans, @NonNull FrameLayout fragFreeTrans, @NonNull FrameLayout fragVideoCall, @NonNull FrameLayout fragMe) {
    this.rootView = rootView;
    this.clytLoading = clytLoading;
    this.llytTabs = llytTabs;
    this.llytTabBelreRia = llytTabBelreRia;
    this.llytTabLyTrans = llytTabLyTrans;
    this.llytTabVoiceTrans = llytTabVoiceTrans;
    this.llytTabConvertTrans = llytTabConvertTrans;
    this.llytTabCameraTrans = llytTabCameraTrans;
    this.llytTabFreeTrans = llytTabFreeTrans;
    this.llytTabVideoCall = llytTabVideoCall;
    this.llytTabMe = llytTabMe;
    this.tvTabVoiceTrans = tvTabVoiceTrans;
    this.tvTabConvertTrans = tvTabConvertTrans;
    this.tvTabCameraTrans = tvTabCameraTrans;
    this.tvTabVideoCall = tvTabVideoCall;
    this.tvTabFreeTrans = tvTabFreeTrans;
    this.tvTabLyTrans = tvTabLyTrans;
    this.tvTabMe = tvTabMe;
    this.ivCameraTrans = ivCameraTrans;
    this.fragBelreRia = fragBelreRia;
    this.fragLyTrans = fragLyTrans;
    this.fragVoiceTrans = fragVoiceTrans;
    this.fragCameraTrans = fragCameraTrans;
    this.fragConvertTrans = fragConvertTrans;
    this.fragFreeTrans = fragFreeTrans;
    this.fragVideoCall = fragVideoCall;
    this.fragMe = fragMe;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the root is created detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach. A non-null parent is used only for layout params, and
    // attaching is done below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but no parent was given.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each of the twenty-six searches, so breaking out leaves it set to
    // the first view that was not found. For example, if only fragMe is absent, twenty-five
    // lookups succeed and the message names fragMe; if clytLoading is also absent, clytLoading is
    // reported and nothing after it is searched.
    missingId: {
      id = R.id.clytLoading;
      // findChildViewById walks the root's children, not the root itself, and returns null when
      // none matches. A match of the wrong class throws ClassCastException at this assignment.
      ConstraintLayout clytLoading = ViewBindings.findChildViewById(rootView, id);
      if (clytLoading == null) {
        break missingId;
      }

      id = R.id.llytTabs;
      LinearLayout llytTabs = ViewBindings.findChildViewById(rootView, id);
      if (llytTabs == null) {
        break missingId;
      }

      id = R.id.llytTabBelreRia;
      LinearLayout llytTabBelreRia = ViewBindings.findChildViewById(rootView, id);
      if (llytTabBelreRia == null) {
        break missingId;
      }

      id = R.id.llytTabLyTrans;
      LinearLayout llytTabLyTrans = ViewBindings.findChildViewById(rootView, id);
      if (llytTabLyTrans == null) {
        break missingId;
      }

      id = R.id.llytTabVoiceTrans;
      LinearLayout llytTabVoiceTrans = ViewBindings.findChildViewById(rootView, id);
      if (llytTabVoiceTrans == null) {
        break missingId;
      }

      id = R.id.llytTabConvertTrans;
      LinearLayout llytTabConvertTrans = ViewBindings.findChildViewById(rootView, id);
      if (llytTabConvertTrans == null) {
        break missingId;
      }

      id = R.id.llytTabCameraTrans;
      LinearLayout llytTabCameraTrans = ViewBindings.findChildViewById(rootView, id);
      if (llytTabCameraTrans == null) {
        break missingId;
      }

      id = R.id.llytTabFreeTrans;
      LinearLayout llytTabFreeTrans = ViewBindings.findChildViewById(rootView, id);
      if (llytTabFreeTrans == null) {
        break missingId;
      }

      id = R.id.llytTabVideoCall;
      LinearLayout llytTabVideoCall = ViewBindings.findChildViewById(rootView, id);
      if (llytTabVideoCall == null) {
        break missingId;
      }

      id = R.id.llytTabMe;
      LinearLayout llytTabMe = ViewBindings.findChildViewById(rootView, id);
      if (llytTabMe == null) {
        break missingId;
      }

      id = R.id.tvTabVoiceTrans;
      TextView tvTabVoiceTrans = ViewBindings.findChildViewById(rootView, id);
      if (tvTabVoiceTrans == null) {
        break missingId;
      }

      id = R.id.tvTabConvertTrans;
      TextView tvTabConvertTrans = ViewBindings.findChildViewById(rootView, id);
      if (tvTabConvertTrans == null) {
        break missingId;
      }

      id = R.id.tvTabCameraTrans;
      TextView tvTabCameraTrans = ViewBindings.findChildViewById(rootView, id);
      if (tvTabCameraTrans == null) {
        break missingId;
      }

      id = R.id.tvTabVideoCall;
      TextView tvTabVideoCall = ViewBindings.findChildViewById(rootView, id);
      if (tvTabVideoCall == null) {
        break missingId;
      }

      id = R.id.tvTabFreeTrans;
      TextView tvTabFreeTrans = ViewBindings.findChildViewById(rootView, id);
      if (tvTabFreeTrans == null) {
        break missingId;
      }

      id = R.id.tvTabLyTrans;
      TextView tvTabLyTrans = ViewBindings.findChildViewById(rootView, id);
      if (tvTabLyTrans == null) {
        break missingId;
      }

      id = R.id.tvTabMe;
      TextView tvTabMe = ViewBindings.findChildViewById(rootView, id);
      if (tvTabMe == null) {
        break missingId;
      }

      id = R.id.ivCameraTrans;
      ImageView ivCameraTrans = ViewBindings.findChildViewById(rootView, id);
      if (ivCameraTrans == null) {
        break missingId;
      }

      id = R.id.fragBelreRia;
      FrameLayout fragBelreRia = ViewBindings.findChildViewById(rootView, id);
      if (fragBelreRia == null) {
        break missingId;
      }

      id = R.id.fragLyTrans;
      FrameLayout fragLyTrans = ViewBindings.findChildViewById(rootView, id);
      if (fragLyTrans == null) {
        break missingId;
      }

      id = R.id.fragVoiceTrans;
      FrameLayout fragVoiceTrans = ViewBindings.findChildViewById(rootView, id);
      if (fragVoiceTrans == null) {
        break missingId;
      }

      id = R.id.fragCameraTrans;
      FrameLayout fragCameraTrans = ViewBindings.findChildViewById(rootView, id);
      if (fragCameraTrans == null) {
        break missingId;
      }

      id = R.id.fragConvertTrans;
      FrameLayout fragConvertTrans = ViewBindings.findChildViewById(rootView, id);
      if (fragConvertTrans == null) {
        break missingId;
      }

      id = R.id.fragFreeTrans;
      FrameLayout fragFreeTrans = ViewBindings.findChildViewById(rootView, id);
      if (fragFreeTrans == null) {
        break missingId;
      }

      id = R.id.fragVideoCall;
      FrameLayout fragVideoCall = ViewBindings.findChildViewById(rootView, id);
      if (fragVideoCall == null) {
        break missingId;
      }

      id = R.id.fragMe;
      FrameLayout fragMe = ViewBindings.findChildViewById(rootView, id);
      if (fragMe == null) {
        break missingId;
      }

      // Reached only when all twenty-six lookups returned views. The root must be a FrameLayout,
      // or this cast throws ClassCastException.
      return new ActivityMainBinding((FrameLayout) rootView, clytLoading, llytTabs, llytTabBelreRia, llytTabLyTrans, llytTabVoiceTrans, llytTabConvertTrans, llytTabCameraTrans, llytTabFreeTrans, llytTabVideoCall, llytTabMe, tvTabVoiceTrans, tvTabConvertTrans, tvTabCameraTrans, tvTabVideoCall, tvTabFreeTrans, tvTabLyTrans, tvTabMe, ivCameraTrans, fragBelreRia, fragLyTrans, fragVoiceTrans, fragCameraTrans, fragConvertTrans, fragFreeTrans, fragVideoCall, fragMe);
    }
    // Converts the failing numeric id into its package:type/entry resource name, so the exception
    // names the view, for example ending in id/fragMe.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
