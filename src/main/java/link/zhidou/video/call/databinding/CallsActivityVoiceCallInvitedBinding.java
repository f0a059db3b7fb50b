/*
 * Binds the views of the calls_activity_voice_call_invited layout to typed final fields, so
 * callers get each view once instead of looking it up by id. Callers reach a binding in one of two
 * ways: through either inflate method, both of which end in bind, or by passing an already
 * inflated root straight to bind. bind looks up all twenty-one child views in a fixed order and
 * stops at the first one that is absent, throwing a NullPointerException that names its id. Only
 * when every lookup succeeds does it call the private constructor, so every field of a built
 * instance is non-null, and the root itself must be a LinearLayout.
 */
package link.zhidou.video.call.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import link.zhidou.zdwidget.actionbar.CommonLanguageActionBar;

import link.zhidou.video.call.R;

/**
 * Views of the calls_activity_voice_call_invited layout.
 */
public final class CallsActivityVoiceCallInvitedBinding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot. bind casts the view it is given to LinearLayout,
   * so a root of another type fails with ClassCastException after all the lookups have passed.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field below is set once in the constructor from a lookup in bind and is never
   * reassigned, so a caller can keep a reference for the life of this binding.
   */
  @NonNull
  public final CommonLanguageActionBar vLangActionBar;

  @NonNull
  public final ConstraintLayout clytConnectState;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final RecyclerView rvContent;

  @NonNull
  public final RelativeLayout remoteVideoViewContainer;

  @NonNull
  public final RelativeLayout localVideoViewContainer;

  @NonNull
  public final ConstraintLayout clVideoCallInvite;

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
  public final ConstraintLayout clVoiceCall;

  @NonNull
  public final ImageView ivRecordL;

  @NonNull
  public final ImageView ivKeyboardL;

  /**
   * Typed as plain View, so bind accepts any view class under v_voice; a caller that needs a
   * subclass has to cast it.
   */
  @NonNull
  public final View vVoice;

  @NonNull
  public final ImageView ivKeyboardR;

  @NonNull
  public final ImageView ivRecordR;

  private CallsActivityVoiceCallInvitedBinding(@NonNull LinearLayout rootView, @NonNull CommonLanguageActionBar vLangActionBar, @NonNull ConstraintLayout clytConnectState, @NonNull TextView tvTip, @NonNull RecyclerView rvContent, @NonNull RelativeLayout remoteVideoViewContainer, @NonNull RelativeLayout localVideoViewContainer, @NonNull ConstraintLayout clVideoCallInvite, @NonNull ImageView imSoundOn, @NonNull ImageView imSoundOff, @NonNull ImageView imHangingUpVoice, @NonNull ImageView imCallVoice, @NonNull ImageView imHornOn, @NonNull ImageView imHornOff, @NonNull ImageView imCancelL, @NonNull ImageView imAnswerR, @NonNull ConstraintLayout clVoiceCall, @NonNull ImageView ivRecordL, @NonNull ImageView ivKeyboardL, @NonNull View vVoice, @NonNull ImageView ivKeyboardR, @NonNull ImageView ivRecordR) {
    this.rootView = rootView;
    this.vLangActionBar = vLangActionBar;
    this.clytConnectState = clytConnectState;
    this.tvTip = tvTip;
    this.rvContent = rvContent;
    this.remoteVideoViewContainer = remoteVideoViewContainer;
    this.localVideoViewContainer = localVideoViewContainer;
    this.clVideoCallInvite = clVideoCallInvite;
    this.imSoundOn = imSoundOn;
    this.imSoundOff = imSoundOff;
    this.imHangingUpVoice = imHangingUpVoice;
    this.imCallVoice = imCallVoice;
    this.imHornOn = imHornOn;
    this.imHornOff = imHornOff;
    this.imCancelL = imCancelL;
    this.imAnswerR = imAnswerR;
    this.clVoiceCall = clVoiceCall;
    this.ivRecordL = ivRecordL;
    this.ivKeyboardL = ivKeyboardL;
    this.vVoice = vVoice;
    this.ivKeyboardR = ivKeyboardR;
    this.ivRecordR = ivRecordR;
  }

  /**
   * Satisfies ViewBinding with the narrower LinearLayout type, so callers can use LinearLayout
   * methods without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallsActivityVoiceCallInvitedBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the caller places getRoot itself, for example with
    // setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallsActivityVoiceCallInvitedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates against the parent but without attaching it, so the inflater still builds layout
    // params of the parent's type from the root's layout attributes; adding the view is left to
    // the next step.
    View root = inflater.inflate(R.layout.calls_activity_voice_call_invited, parent, false);
    // A true attachToParent needs a non-null parent, since the view is added with parent.addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallsActivityVoiceCallInvitedBinding bind(@NonNull View rootView) {
    // Set to each id just before its lookup, so after a break it still holds the id of the view
    // that was not found, and the message below can name it.
    int id;
    // Every failed lookup breaks out of this labelled block. The block's only normal exit is the
    // return inside it, so the code after the block runs only for a missing view.
    missingId: {
      id = R.id.vLangActionBar;
      // findChildViewById searches among the children of rootView and returns null when none has
      // the id.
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

      id = R.id.rvContent;
      RecyclerView rvContent = ViewBindings.findChildViewById(rootView, id);
      if (rvContent == null) {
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

      id = R.id.clVideoCallInvite;
      ConstraintLayout clVideoCallInvite = ViewBindings.findChildViewById(rootView, id);
      if (clVideoCallInvite == null) {
        break missingId;
      }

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

      id = R.id.clVoiceCall;
      ConstraintLayout clVoiceCall = ViewBindings.findChildViewById(rootView, id);
      if (clVoiceCall == null) {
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

      // Reached only when all twenty-one lookups returned views; the cast to LinearLayout is the
      // one check the missingId block does not guard.
      return new CallsActivityVoiceCallInvitedBinding((LinearLayout) rootView, vLangActionBar, clytConnectState, tvTip, rvContent, remoteVideoViewContainer, localVideoViewContainer, clVideoCallInvite, imSoundOn, imSoundOff, imHangingUpVoice, imCallVoice, imHornOn, imHornOff, imCancelL, imAnswerR, clVoiceCall, ivRecordL, ivKeyboardL, vVoice, ivKeyboardR, ivRecordR);
    }
    // getResourceName gives the full name of the id, with package, type and entry, so the message
    // tells which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view always ends bind with this exception; bind never returns null and never
    // returns a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
