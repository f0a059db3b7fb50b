/*
 * Finds and holds the 22 required child views of the calls_activity_call_room layout under a
 * LinearLayout root. inflate creates the view tree and hands it to bind. bind resolves the
 * children one id at a time in field order and stops at the first one absent, throwing a
 * NullPointerException with that id's resource name. Otherwise it passes all of them to the
 * private constructor. No lookup is optional, so a layout without any one of these ids cannot be
 * bound.
 */
package link.zhidou.video.call.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import link.zhidou.zdwidget.actionbar.CommonLanguageActionBar;

import link.zhidou.video.call.R;

/**
 * Views of the calls_activity_call_room layout.
 */
public final class CallsActivityCallRoomBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the view it receives to LinearLayout, so a root of another
   * class fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The view under vLangActionBar must be this library widget class or a subclass, or the
   * assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final CommonLanguageActionBar vLangActionBar;

  @NonNull
  public final ConstraintLayout clytConnectState;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final Chronometer chronometer;

  @NonNull
  public final RecyclerView rvContent;

  /**
   * Looked up by the id remote_video_view_container; the field name is that id in camel case, as
   * with the other underscore ids below.
   */
  @NonNull
  public final RelativeLayout remoteVideoViewContainer;

  @NonNull
  public final RelativeLayout localVideoViewContainer;

  @NonNull
  public final LinearLayout llytLoading;

  /**
   * Found under edt_input_trans and typed as AppCompatEditText.
   */
  @NonNull
  public final AppCompatEditText edtInputTrans;

  @NonNull
  public final ConstraintLayout clVideoCallInvite;

  @NonNull
  public final ImageView imCancelL;

  @NonNull
  public final ImageView imAnswerR;

  @NonNull
  public final ConstraintLayout clVoiceCall;

  @NonNull
  public final ImageView imVoiceSound;

  @NonNull
  public final ImageView imVoiceHorn;

  @NonNull
  public final ImageView imVideoSoundOn;

  @NonNull
  public final ImageView imVideoHornOn;

  @NonNull
  public final ImageView ivRecordL;

  @NonNull
  public final ImageView ivKeyboardL;

  /**
   * Plain View type, so any widget under v_voice satisfies the lookup; only its presence is
   * checked.
   */
  @NonNull
  public final View vVoice;

  @NonNull
  public final ImageView ivKeyboardR;

  @NonNull
  public final ImageView ivRecordR;

  /**
   * Private, so only bind constructs the binding, after every argument has been checked for null.
   */
  private CallsActivityCallRoomBinding(@NonNull LinearLayout rootView, @NonNull CommonLanguageActionBar vLangActionBar, @NonNull ConstraintLayout clytConnectState, @NonNull TextView tvTip, @NonNull Chronometer chronometer, @NonNull RecyclerView rvContent, @NonNull RelativeLayout remoteVideoViewContainer, @NonNull RelativeLayout localVideoViewContainer, @NonNull LinearLayout llytLoading, @NonNull AppCompatEditText edtInputTrans, @NonNull ConstraintLayout clVideoCallInvite, @NonNull ImageView imCancelL, @NonNull ImageView imAnswerR, @NonNull ConstraintLayout clVoiceCall, @NonNull ImageView imVoiceSound, @NonNull ImageView imVoiceHorn, @NonNull ImageView imVideoSoundOn, @NonNull ImageView imVideoHornOn, @NonNull ImageView ivRecordL, @NonNull ImageView ivKeyboardL, @NonNull View vVoice, @NonNull ImageView ivKeyboardR, @NonNull ImageView ivRecordR) {
    this.rootView = rootView;
    this.vLangActionBar = vLangActionBar;
    this.clytConnectState = clytConnectState;
    this.tvTip = tvTip;
    this.chronometer = chronometer;
    this.rvContent = rvContent;
    this.remoteVideoViewContainer = remoteVideoViewContainer;
    this.localVideoViewContainer = localVideoViewContainer;
    this.llytLoading = llytLoading;
    this.edtInputTrans = edtInputTrans;
    this.clVideoCallInvite = clVideoCallInvite;
    this.imCancelL = imCancelL;
    this.imAnswerR = imAnswerR;
    this.clVoiceCall = clVoiceCall;
    this.imVoiceSound = imVoiceSound;
    this.imVoiceHorn = imVoiceHorn;
    this.imVideoSoundOn = imVideoSoundOn;
    this.imVideoHornOn = imVideoHornOn;
    this.ivRecordL = ivRecordL;
    this.ivKeyboardL = ivKeyboardL;
    this.vVoice = vVoice;
    this.ivKeyboardR = ivKeyboardR;
    this.ivRecordR = ivRecordR;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // The same object bind received, not a copy or wrapper.
    return rootView;
  }

  @NonNull
  public static CallsActivityCallRoomBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallsActivityCallRoomBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is applied by hand after inflating with false, so the method returns the
    // inflated root rather than the parent; parent is still passed so the root gets layout params
    // from it.
    View root = inflater.inflate(R.layout.calls_activity_call_room, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, and parent must then not be null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallsActivityCallRoomBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; each break leaves it pointing at the view that was
    // missing.
    int id;
    // The labelled block lets every failed lookup jump straight to the shared error path after it,
    // while success returns from inside.
    missingId: {
      id = R.id.vLangActionBar;
      // findChildViewById searches below the root. A view of a different class under this id fails
      // at this assignment with ClassCastException, not with the missing-id error.
      CommonLanguageActionBar vLangActionBar = ViewBindings.findChildViewById(rootView, id);
      if (vLangActionBar == null) {
        break missingId;
      }

      id = R.id.clytConnectState;
      ConstraintLayout clytConnectState = ViewBindings.findChildViewById(rootView, id);
      if (clytConnectState == null) {
        break missingId;
      }

      id = R.id.tvTip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      id = R.id.chronometer;
      Chronometer chronometer = ViewBindings.findChildViewById(rootView, id);
      if (chronometer == null) {
        break missingId;
      }

      id = R.id.rvContent;
      RecyclerView rvContent = ViewBindings.findChildViewById(rootView, id);
      if (rvContent == null) {
        break missingId;
      }

      // The id is assigned before each lookup, never after, so a failure is blamed on this view
      // and not the previous one.
      id = R.id.remote_video_view_container;
      RelativeLayout remoteVideoViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (remoteVideoViewContainer == null) {
        break missingId;
      }

      id = R.id.local_video_view_container;
      RelativeLayout localVideoViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (localVideoViewContainer == null) {
        break missingId;
      }

      // Order decides which id is reported when several are missing. If both llyt_loading and
      // ivRecordR are absent, only llyt_loading is named, because the block breaks at the first.
      id = R.id.llyt_loading;
      LinearLayout llytLoading = ViewBindings.findChildViewById(rootView, id);
      if (llytLoading == null) {
        break missingId;
      }

      id = R.id.edt_input_trans;
      AppCompatEditText edtInputTrans = ViewBindings.findChildViewById(rootView, id);
      if (edtInputTrans == null) {
        break missingId;
      }

      id = R.id.clVideoCallInvite;
      ConstraintLayout clVideoCallInvite = ViewBindings.findChildViewById(rootView, id);
      if (clVideoCallInvite == null) {
        break missingId;
      }

      id = R.id.imCancelL;
      ImageView imCancelL = ViewBindings.findChildViewById(rootView, id);
      if (imCancelL == null) {
        break missingId;
      }

      id = R.id.imAnswerR;
      ImageView imAnswerR = ViewBindings.findChildViewById(rootView, id);
      if (imAnswerR == null) {
        break missingId;
      }

      id = R.id.clVoiceCall;
      ConstraintLayout clVoiceCall = ViewBindings.findChildViewById(rootView, id);
      if (clVoiceCall == null) {
        break missingId;
      }

      id = R.id.im_voice_sound;
      ImageView imVoiceSound = ViewBindings.findChildViewById(rootView, id);
      if (imVoiceSound == null) {
        break missingId;
      }

      id = R.id.im_voice_horn;
      ImageView imVoiceHorn = ViewBindings.findChildViewById(rootView, id);
      if (imVoiceHorn == null) {
        break missingId;
      }

      id = R.id.im_video_sound_on;
      ImageView imVideoSoundOn = ViewBindings.findChildViewById(rootView, id);
      if (imVideoSoundOn == null) {
        break missingId;
      }

      id = R.id.im_video_horn_on;
      ImageView imVideoHornOn = ViewBindings.findChildViewById(rootView, id);
      if (imVideoHornOn == null) {
        break missingId;
      }

      id = R.id.ivRecordL;
      ImageView ivRecordL = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordL == null) {
        break missingId;
      }

      id = R.id.ivKeyboardL;
      ImageView ivKeyboardL = ViewBindings.findChildViewById(rootView, id);
      if (ivKeyboardL == null) {
        break missingId;
      }

      // A missing v_voice is reported like any other id, even though its field accepts any View
      // type.
      id = R.id.v_voice;
      View vVoice = ViewBindings.findChildViewById(rootView, id);
      if (vVoice == null) {
        break missingId;
      }

      id = R.id.ivKeyboardR;
      ImageView ivKeyboardR = ViewBindings.findChildViewById(rootView, id);
      if (ivKeyboardR == null) {
        break missingId;
      }

      id = R.id.ivRecordR;
      ImageView ivRecordR = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordR == null) {
        break missingId;
      }

      // Reached only after all 22 lookups succeed. The argument order must match the private
      // constructor's parameter order, because several neighbouring parameters share a type and a
      // swap would still compile.
      return new CallsActivityCallRoomBinding((LinearLayout) rootView, vLangActionBar, clytConnectState, tvTip, chronometer, rvContent, remoteVideoViewContainer, localVideoViewContainer, llytLoading, edtInputTrans, clVideoCallInvite, imCancelL, imAnswerR, clVoiceCall, imVoiceSound, imVoiceHorn, imVideoSoundOn, imVideoHornOn, ivRecordL, ivKeyboardL, vVoice, ivKeyboardR, ivRecordR);
    }
    // getResourceName turns the numeric id into a readable name for the message, and the exception
    // type is NullPointerException rather than an inflation error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
