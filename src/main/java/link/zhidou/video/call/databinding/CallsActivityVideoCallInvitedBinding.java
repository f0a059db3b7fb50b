/*
 * Finds and holds the 18 required child views of the calls_activity_video_call_invited layout
 * under a LinearLayout root. inflate creates the tree and calls bind, which looks up each id in
 * field order and keeps the last attempted id in a local. bind either constructs the binding from
 * all 18 views or throws a NullPointerException carrying the resource name of the first id not
 * found. Several fields share names with the call-room binding, but each lookup searches only the
 * root passed in.
 */
package link.zhidou.video.call.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import link.zhidou.zdwidget.actionbar.CommonLanguageActionBar;

import link.zhidou.video.call.R;

/**
 * Views of the calls_activity_video_call_invited layout.
 */
public final class CallsActivityVideoCallInvitedBinding implements ViewBinding {
  /**
   * bind casts its argument to LinearLayout; a root of a different class throws ClassCastException
   * there.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CommonLanguageActionBar vLangActionBar;

  @NonNull
  public final ConstraintLayout clytConnectState;

  /**
   * Found under remote_video_view_container, the same id name the call-room binding uses.
   */
  @NonNull
  public final RelativeLayout remoteVideoViewContainer;

  @NonNull
  public final RelativeLayout localVideoViewContainer;

  /**
   * imSoundOn and imSoundOff come from im_sound_on and im_sound_off and are separate required
   * views; the binding sets no visibility on either.
   */
  @NonNull
  public final ImageView imSoundOn;

  @NonNull
  public final ImageView imSoundOff;

  @NonNull
  public final ImageView imHangingUpVoice;

  @NonNull
  public final ImageView imCallVoice;

  @NonNull
  public final ImageView imHornOn;

  @NonNull
  public final ImageView imHornOff;

  @NonNull
  public final ImageView imCancelL;

  @NonNull
  public final ImageView imAnswerR;

  @NonNull
  public final ImageView ivRecordL;

  @NonNull
  public final ImageView ivKeyboardL;

  /**
   * Typed only as View, so v_voice may be any widget class.
   */
  @NonNull
  public final View vVoice;

  /**
   * From iv_sound, the only field here whose iv prefix comes from a snake_case id.
   */
  @NonNull
  public final ImageView ivSound;

  @NonNull
  public final ImageView ivKeyboardR;

  @NonNull
  public final ImageView ivRecordR;

  /**
   * Private and called only from bind, so a constructed binding never holds a null view.
   */
  private CallsActivityVideoCallInvitedBinding(@NonNull LinearLayout rootView, @NonNull CommonLanguageActionBar vLangActionBar, @NonNull ConstraintLayout clytConnectState, @NonNull RelativeLayout remoteVideoViewContainer, @NonNull RelativeLayout localVideoViewContainer, @NonNull ImageView imSoundOn, @NonNull ImageView imSoundOff, @NonNull ImageView imHangingUpVoice, @NonNull ImageView imCallVoice, @NonNull ImageView imHornOn, @NonNull ImageView imHornOff, @NonNull ImageView imCancelL, @NonNull ImageView imAnswerR, @NonNull ImageView ivRecordL, @NonNull ImageView ivKeyboardL, @NonNull View vVoice, @NonNull ImageView ivSound, @NonNull ImageView ivKeyboardR, @NonNull ImageView ivRecordR) {
    this.rootView = rootView;
    this.vLangActionBar = vLangActionBar;
    this.clytConnectState = clytConnectState;
    this.remoteVideoViewContainer = remoteVideoViewContainer;
    this.localVideoViewContainer = localVideoViewContainer;
    this.imSoundOn = imSoundOn;
    this.imSoundOff = imSoundOff;
    this.imHangingUpVoice = imHangingUpVoice;
    this.imCallVoice = imCallVoice;
    this.imHornOn = imHornOn;
    this.imHornOff = imHornOff;
    this.imCancelL = imCancelL;
    this.imAnswerR = imAnswerR;
    this.ivRecordL = ivRecordL;
    this.ivKeyboardL = ivKeyboardL;
    this.vVoice = vVoice;
    this.ivSound = ivSound;
    this.ivKeyboardR = ivKeyboardR;
    this.ivRecordR = ivRecordR;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallsActivityVideoCallInvitedBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so no parent is needed or touched.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallsActivityVideoCallInvitedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attach is false here and applied separately, so bind receives the inflated root, not the
    // parent; parent still provides layout params.
    View root = inflater.inflate(R.layout.calls_activity_video_call_invited, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, and parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallsActivityVideoCallInvitedBinding bind(@NonNull View rootView) {
    // Tracks the id being resolved, so after any break the error path knows which view was absent.
    int id;
    missingId: {
      id = R.id.vLangActionBar;
      // A view of another class under this id fails with ClassCastException at this assignment,
      // not with the missing-id error.
      CommonLanguageActionBar vLangActionBar = ViewBindings.findChildViewById(rootView, id);
      if (vLangActionBar == null) {
        break missingId;
      }

      id = R.id.clytConnectState;
      ConstraintLayout clytConnectState = ViewBindings.findChildViewById(rootView, id);
      if (clytConnectState == null) {
        break missingId;
      }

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

      // Order matters for reporting: if im_sound_on and im_horn_off are both absent, the error
      // names im_sound_on, because bind breaks at the first gap.
      id = R.id.im_sound_on;
      ImageView imSoundOn = ViewBindings.findChildViewById(rootView, id);
      if (imSoundOn == null) {
        break missingId;
      }

      id = R.id.im_sound_off;
      ImageView imSoundOff = ViewBindings.findChildViewById(rootView, id);
      if (imSoundOff == null) {
        break missingId;
      }

      id = R.id.im_hanging_up_voice;
      ImageView imHangingUpVoice = ViewBindings.findChildViewById(rootView, id);
      if (imHangingUpVoice == null) {
        break missingId;
      }

      id = R.id.im_call_voice;
      ImageView imCallVoice = ViewBindings.findChildViewById(rootView, id);
      if (imCallVoice == null) {
        break missingId;
      }

      id = R.id.im_horn_on;
      ImageView imHornOn = ViewBindings.findChildViewById(rootView, id);
      if (imHornOn == null) {
        break missingId;
      }

      id = R.id.im_horn_off;
      ImageView imHornOff = ViewBindings.findChildViewById(rootView, id);
      if (imHornOff == null) {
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

      id = R.id.v_voice;
      View vVoice = ViewBindings.findChildViewById(rootView, id);
      if (vVoice == null) {
        break missingId;
      }

      // Every check has the same shape: assign the id, look it up, break on null. A new view needs
      // all three steps plus a field and a constructor parameter.
      id = R.id.iv_sound;
      ImageView ivSound = ViewBindings.findChildViewById(rootView, id);
      if (ivSound == null) {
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

      // Argument order must match the constructor's; many neighbouring parameters are ImageView,
      // so a swap compiles and quietly binds the wrong view.
      return new CallsActivityVideoCallInvitedBinding((LinearLayout) rootView, vLangActionBar, clytConnectState, remoteVideoViewContainer, localVideoViewContainer, imSoundOn, imSoundOff, imHangingUpVoice, imCallVoice, imHornOn, imHornOff, imCancelL, imAnswerR, ivRecordL, ivKeyboardL, vVoice, ivSound, ivKeyboardR, ivRecordR);
    }
    // Converts the remembered id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
