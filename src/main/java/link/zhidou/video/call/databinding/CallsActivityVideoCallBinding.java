/*
 * Binds the calls_activity_video_call layout to typed, final view references so that callers never
 * look views up by id themselves. Either inflate overload inflates the layout and passes the
 * resulting root to bind. bind looks up every required child by its id in a fixed order and stops
 * at the first one that is absent. If all are found, bind passes them to the private constructor.
 * If one is absent, it throws a NullPointerException naming that view's resource, and no binding
 * object is created.
 */
package link.zhidou.video.call.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import link.zhidou.video.call.R;
import link.zhidou.video.call.weight.DragFloatActionView;
import link.zhidou.zdwidget.actionbar.CommonLanguageActionBar;
import link.zhidou.zdwidget.imageview.RatioImageView;
import link.zhidou.zdwidget.textview.MarqueeTextView;
import link.zhidou.zdwidget.voicewave.VoiceVView;

/**
 * Instances exist only after every required view was found, so each public field is non-null for
 * the life of the binding and never changes. A binding belongs to one inflated tree: rebinding the
 * same root gives a new object pointing at the same views.
 */
public final class CallsActivityVideoCallBinding implements ViewBinding {
  /**
   * The inflated top-level view, cast to ConstraintLayout in bind. It is kept private and exposed
   * through getRoot, which is the view to hand to setContentView or return from a fragment.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field from here down is assigned once in the constructor from a successful lookup
   * in bind. Its declared type is the type that the lookup is cast to.
   */
  @NonNull
  public final ImageView btnSwitchCamera;

  @NonNull
  public final Chronometer chronometer;

  @NonNull
  public final ConstraintLayout clMic;

  @NonNull
  public final ConstraintLayout clVideoCall;

  @NonNull
  public final ConstraintLayout clVideoCallInvite;

  @NonNull
  public final ConstraintLayout clVoiceCall;

  @NonNull
  public final ConstraintLayout clVoiceCallTest;

  @NonNull
  public final ConstraintLayout clytConnectState;

  @NonNull
  public final ConstraintLayout clytInputTrans;

  @NonNull
  public final TextView clytInputTransSend;

  @NonNull
  public final AppCompatEditText edtInputTrans;

  @NonNull
  public final ImageView imAnswerR;

  @NonNull
  public final ImageView imCallVoice;

  @NonNull
  public final ImageView imCancelL;

  @NonNull
  public final ImageView imHangingUpVoice;

  @NonNull
  public final ImageView imHornOff;

  @NonNull
  public final ImageView imHornOn;

  @NonNull
  public final ImageView imSoundOff;

  @NonNull
  public final ImageView imSoundOn;

  @NonNull
  public final ImageView imVideoCall;

  @NonNull
  public final ImageView imVideoHornOn;

  @NonNull
  public final ImageView imVideoSoundOn;

  @NonNull
  public final ImageView imVoiceCall;

  @NonNull
  public final ImageView imVoiceHorn;

  @NonNull
  public final ImageView imVoiceSound;

  @NonNull
  public final AppCompatImageView ivConnectState;

  @NonNull
  public final RatioImageView ivKeyboardL;

  @NonNull
  public final RatioImageView ivKeyboardR;

  @NonNull
  public final AppCompatImageView ivMic;

  @NonNull
  public final AppCompatImageView ivRecordL;

  @NonNull
  public final AppCompatImageView ivRecordR;

  @NonNull
  public final RatioImageView ivSound;

  @NonNull
  public final ImageView ivSplitVideoRestore;

  @NonNull
  public final LinearLayout llytLoading;

  @NonNull
  public final LinearLayout llytSplitVideo;

  @NonNull
  public final RelativeLayout localVideoViewContainer;

  @NonNull
  public final FrameLayout localVideoViewContainerFl;

  @NonNull
  public final ProgressBar pbLoading;

  /**
   * Typed as the project's DragFloatActionView, so the layout must declare that class under
   * remote_video_view_container. Any other view class under that id makes the assignment in bind
   * fail with a ClassCastException rather than the missing-view exception.
   */
  @NonNull
  public final DragFloatActionView remoteVideoViewContainer;

  @NonNull
  public final RecyclerView rvContent;

  @NonNull
  public final RelativeLayout splitLocalVideoContainer;

  @NonNull
  public final RelativeLayout splitRemoteVideoContainer;

  @NonNull
  public final MarqueeTextView tvConnectState;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final CommonLanguageActionBar vLangActionBar;

  @NonNull
  public final VoiceVView vVoice;

  /**
   * Private, so bind is the only way to build an instance. Arguments are positional and many share
   * a type (more than a dozen ImageView parameters in a row). Reordering parameters here without
   * reordering the call in bind would compile and silently wire the wrong view to a field.
   */
  private CallsActivityVideoCallBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnSwitchCamera, @NonNull Chronometer chronometer,
      @NonNull ConstraintLayout clMic, @NonNull ConstraintLayout clVideoCall,
      @NonNull ConstraintLayout clVideoCallInvite, @NonNull ConstraintLayout clVoiceCall,
      @NonNull ConstraintLayout clVoiceCallTest, @NonNull ConstraintLayout clytConnectState,
      @NonNull ConstraintLayout clytInputTrans, @NonNull TextView clytInputTransSend,
      @NonNull AppCompatEditText edtInputTrans, @NonNull ImageView imAnswerR,
      @NonNull ImageView imCallVoice, @NonNull ImageView imCancelL,
      @NonNull ImageView imHangingUpVoice, @NonNull ImageView imHornOff, @NonNull ImageView imHornOn,
      @NonNull ImageView imSoundOff, @NonNull ImageView imSoundOn, @NonNull ImageView imVideoCall,
      @NonNull ImageView imVideoHornOn, @NonNull ImageView imVideoSoundOn,
      @NonNull ImageView imVoiceCall, @NonNull ImageView imVoiceHorn,
      @NonNull ImageView imVoiceSound, @NonNull AppCompatImageView ivConnectState,
      @NonNull RatioImageView ivKeyboardL, @NonNull RatioImageView ivKeyboardR,
      @NonNull AppCompatImageView ivMic, @NonNull AppCompatImageView ivRecordL,
      @NonNull AppCompatImageView ivRecordR, @NonNull RatioImageView ivSound,
      @NonNull ImageView ivSplitVideoRestore, @NonNull LinearLayout llytLoading,
      @NonNull LinearLayout llytSplitVideo, @NonNull RelativeLayout localVideoViewContainer,
      @NonNull FrameLayout localVideoViewContainerFl, @NonNull ProgressBar pbLoading,
      @NonNull DragFloatActionView remoteVideoViewContainer, @NonNull RecyclerView rvContent,
      @NonNull RelativeLayout splitLocalVideoContainer,
      @NonNull RelativeLayout splitRemoteVideoContainer, @NonNull MarqueeTextView tvConnectState,
      @NonNull TextView tvTip, @NonNull CommonLanguageActionBar vLangActionBar,
      @NonNull VoiceVView vVoice) {
    // Plain field copies with no checks; the non-null guarantee comes entirely from bind having
    // rejected every null lookup before calling this constructor.
    this.rootView = rootView;
    this.btnSwitchCamera = btnSwitchCamera;
    this.chronometer = chronometer;
    this.clMic = clMic;
    this.clVideoCall = clVideoCall;
    this.clVideoCallInvite = clVideoCallInvite;
    this.clVoiceCall = clVoiceCall;
    this.clVoiceCallTest = clVoiceCallTest;
    this.clytConnectState = clytConnectState;
    this.clytInputTrans = clytInputTrans;
    this.clytInputTransSend = clytInputTransSend;
    this.edtInputTrans = edtInputTrans;
    this.imAnswerR = imAnswerR;
    this.imCallVoice = imCallVoice;
    this.imCancelL = imCancelL;
    this.imHangingUpVoice = imHangingUpVoice;
    this.imHornOff = imHornOff;
    this.imHornOn = imHornOn;
    this.imSoundOff = imSoundOff;
    this.imSoundOn = imSoundOn;
    this.imVideoCall = imVideoCall;
    this.imVideoHornOn = imVideoHornOn;
    this.imVideoSoundOn = imVideoSoundOn;
    this.imVoiceCall = imVoiceCall;
    this.imVoiceHorn = imVoiceHorn;
    this.imVoiceSound = imVoiceSound;
    this.ivConnectState = ivConnectState;
    this.ivKeyboardL = ivKeyboardL;
    this.ivKeyboardR = ivKeyboardR;
    this.ivMic = ivMic;
    this.ivRecordL = ivRecordL;
    this.ivRecordR = ivRecordR;
    this.ivSound = ivSound;
    this.ivSplitVideoRestore = ivSplitVideoRestore;
    this.llytLoading = llytLoading;
    this.llytSplitVideo = llytSplitVideo;
    this.localVideoViewContainer = localVideoViewContainer;
    this.localVideoViewContainerFl = localVideoViewContainerFl;
    this.pbLoading = pbLoading;
    this.remoteVideoViewContainer = remoteVideoViewContainer;
    this.rvContent = rvContent;
    this.splitLocalVideoContainer = splitLocalVideoContainer;
    this.splitRemoteVideoContainer = splitRemoteVideoContainer;
    this.tvConnectState = tvConnectState;
    this.tvTip = tvTip;
    this.vLangActionBar = vLangActionBar;
    this.vVoice = vVoice;
  }

  /**
   * Satisfies ViewBinding by returning the stored root. The return type is narrowed to
   * ConstraintLayout, so callers can use layout-specific methods without casting.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching. The root's layout_* attributes therefore have
   * no parent to be resolved against, which suits setContentView use in an activity.
   */
  @NonNull
  public static CallsActivityVideoCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: if attachToParent is true, parent must be non-null, because parent.addView is
   * called on it directly. With a parent but attachToParent false, the parent only supplies layout
   * params and the caller must add the root itself.
   */
  @NonNull
  public static CallsActivityVideoCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false, even when the caller asked to attach.
    // LayoutInflater returns the parent, not the layout root, when it attaches. Inflating detached
    // keeps root as the layout's own top view, which bind needs.
    View root = inflater.inflate(R.layout.calls_activity_video_call, parent, false);
    if (attachToParent) {
      // Attaching happens only after inflation and before binding. A failure in bind therefore
      // still leaves the view added to the parent.
      parent.addView(root);
    }
    // Any missing required child surfaces here as the NullPointerException thrown by bind, after
    // inflation has already happened.
    return bind(root);
  }

  /**
   * rootView must be the root of this layout, or of a tree containing all the listed ids, with a
   * ConstraintLayout at the top. The lookups search the views below rootView, so a child with the
   * same id inside a nested or included layout can satisfy a lookup.
   */
  @NonNull
  public static CallsActivityVideoCallBinding bind(@NonNull View rootView) {
    // Every child view is required; the first missing one is reported by its resource name.
    int id;
    // Labeled block used as a goto. Each failed lookup breaks out past the return, leaving id set
    // to the id that failed. Only the break path reaches the code after this block.
    missingId: {
      // Lookup order decides which view is reported when several are missing. With
      // btn_switch_camera present and both chronometer and cl_mic absent, id ends as
      // R.id.chronometer and only that one is named.
      id = R.id.btn_switch_camera;
      ImageView btnSwitchCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchCamera == null) {
        break missingId;
      }

      // Example of the failure path: if chronometer is absent, break leaves id = R.id.chronometer.
      // The message then carries a resource name in the package:id/chronometer form.
      id = R.id.chronometer;
      Chronometer chronometer = ViewBindings.findChildViewById(rootView, id);
      if (chronometer == null) {
        break missingId;
      }

      id = R.id.cl_mic;
      ConstraintLayout clMic = ViewBindings.findChildViewById(rootView, id);
      if (clMic == null) {
        break missingId;
      }

      id = R.id.clVideoCall;
      ConstraintLayout clVideoCall = ViewBindings.findChildViewById(rootView, id);
      if (clVideoCall == null) {
        break missingId;
      }

      id = R.id.clVideoCallInvite;
      ConstraintLayout clVideoCallInvite = ViewBindings.findChildViewById(rootView, id);
      if (clVideoCallInvite == null) {
        break missingId;
      }

      id = R.id.clVoiceCall;
      ConstraintLayout clVoiceCall = ViewBindings.findChildViewById(rootView, id);
      if (clVoiceCall == null) {
        break missingId;
      }

      id = R.id.clVoiceCallTest;
      ConstraintLayout clVoiceCallTest = ViewBindings.findChildViewById(rootView, id);
      if (clVoiceCallTest == null) {
        break missingId;
      }

      id = R.id.clytConnectState;
      ConstraintLayout clytConnectState = ViewBindings.findChildViewById(rootView, id);
      if (clytConnectState == null) {
        break missingId;
      }

      id = R.id.clyt_input_trans;
      ConstraintLayout clytInputTrans = ViewBindings.findChildViewById(rootView, id);
      if (clytInputTrans == null) {
        break missingId;
      }

      // Despite the clyt prefix, this id is looked up and cast as a TextView, so the layout must
      // declare a TextView or a subclass here.
      id = R.id.clyt_input_trans_send;
      TextView clytInputTransSend = ViewBindings.findChildViewById(rootView, id);
      if (clytInputTransSend == null) {
        break missingId;
      }

      id = R.id.edt_input_trans;
      // Cast to AppCompatEditText. A plain EditText under this id would typically be substituted
      // with AppCompatEditText by an AppCompat inflater, but the cast only succeeds if the runtime
      // object is that class.
      AppCompatEditText edtInputTrans = ViewBindings.findChildViewById(rootView, id);
      if (edtInputTrans == null) {
        break missingId;
      }

      id = R.id.imAnswerR;
      ImageView imAnswerR = ViewBindings.findChildViewById(rootView, id);
      if (imAnswerR == null) {
        break missingId;
      }

      id = R.id.im_call_voice;
      ImageView imCallVoice = ViewBindings.findChildViewById(rootView, id);
      if (imCallVoice == null) {
        break missingId;
      }

      id = R.id.imCancelL;
      ImageView imCancelL = ViewBindings.findChildViewById(rootView, id);
      if (imCancelL == null) {
        break missingId;
      }

      id = R.id.im_hanging_up_voice;
      ImageView imHangingUpVoice = ViewBindings.findChildViewById(rootView, id);
      if (imHangingUpVoice == null) {
        break missingId;
      }

      id = R.id.im_horn_off;
      ImageView imHornOff = ViewBindings.findChildViewById(rootView, id);
      if (imHornOff == null) {
        break missingId;
      }

      id = R.id.im_horn_on;
      ImageView imHornOn = ViewBindings.findChildViewById(rootView, id);
      if (imHornOn == null) {
        break missingId;
      }

      id = R.id.im_sound_off;
      ImageView imSoundOff = ViewBindings.findChildViewById(rootView, id);
      if (imSoundOff == null) {
        break missingId;
      }

      id = R.id.im_sound_on;
      ImageView imSoundOn = ViewBindings.findChildViewById(rootView, id);
      if (imSoundOn == null) {
        break missingId;
      }

      id = R.id.im_video_call;
      ImageView imVideoCall = ViewBindings.findChildViewById(rootView, id);
      if (imVideoCall == null) {
        break missingId;
      }

      id = R.id.im_video_horn_on;
      ImageView imVideoHornOn = ViewBindings.findChildViewById(rootView, id);
      if (imVideoHornOn == null) {
        break missingId;
      }

      id = R.id.im_video_sound_on;
      ImageView imVideoSoundOn = ViewBindings.findChildViewById(rootView, id);
      if (imVideoSoundOn == null) {
        break missingId;
      }

      id = R.id.im_voice_call;
      ImageView imVoiceCall = ViewBindings.findChildViewById(rootView, id);
      if (imVoiceCall == null) {
        break missingId;
      }

      id = R.id.im_voice_horn;
      ImageView imVoiceHorn = ViewBindings.findChildViewById(rootView, id);
      if (imVoiceHorn == null) {
        break missingId;
      }

      id = R.id.im_voice_sound;
      ImageView imVoiceSound = ViewBindings.findChildViewById(rootView, id);
      if (imVoiceSound == null) {
        break missingId;
      }

      id = R.id.ivConnectState;
      AppCompatImageView ivConnectState = ViewBindings.findChildViewById(rootView, id);
      if (ivConnectState == null) {
        break missingId;
      }

      id = R.id.ivKeyboardL;
      // RatioImageView and the other zdwidget or project view classes must match exactly what the
      // layout inflates for these ids. A mismatch throws ClassCastException at this assignment,
      // not the missing-view exception.
      RatioImageView ivKeyboardL = ViewBindings.findChildViewById(rootView, id);
      if (ivKeyboardL == null) {
        break missingId;
      }

      id = R.id.ivKeyboardR;
      RatioImageView ivKeyboardR = ViewBindings.findChildViewById(rootView, id);
      if (ivKeyboardR == null) {
        break missingId;
      }

      id = R.id.ivMic;
      AppCompatImageView ivMic = ViewBindings.findChildViewById(rootView, id);
      if (ivMic == null) {
        break missingId;
      }

      id = R.id.ivRecordL;
      AppCompatImageView ivRecordL = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordL == null) {
        break missingId;
      }

      id = R.id.ivRecordR;
      AppCompatImageView ivRecordR = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordR == null) {
        break missingId;
      }

      id = R.id.iv_sound;
      RatioImageView ivSound = ViewBindings.findChildViewById(rootView, id);
      if (ivSound == null) {
        break missingId;
      }

      id = R.id.iv_split_video_restore;
      ImageView ivSplitVideoRestore = ViewBindings.findChildViewById(rootView, id);
      if (ivSplitVideoRestore == null) {
        break missingId;
      }

      id = R.id.llyt_loading;
      LinearLayout llytLoading = ViewBindings.findChildViewById(rootView, id);
      if (llytLoading == null) {
        break missingId;
      }

      id = R.id.llyt_split_video;
      LinearLayout llytSplitVideo = ViewBindings.findChildViewById(rootView, id);
      if (llytSplitVideo == null) {
        break missingId;
      }

      id = R.id.local_video_view_container;
      RelativeLayout localVideoViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (localVideoViewContainer == null) {
        break missingId;
      }

      id = R.id.local_video_view_container_fl;
      FrameLayout localVideoViewContainerFl = ViewBindings.findChildViewById(rootView, id);
      if (localVideoViewContainerFl == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      // Same lookup pattern as every other child; the declared custom type is checked only by the
      // implicit cast on assignment.
      id = R.id.remote_video_view_container;
      DragFloatActionView remoteVideoViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (remoteVideoViewContainer == null) {
        break missingId;
      }

      id = R.id.rvContent;
      RecyclerView rvContent = ViewBindings.findChildViewById(rootView, id);
      if (rvContent == null) {
        break missingId;
      }

      id = R.id.split_local_video_container;
      RelativeLayout splitLocalVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (splitLocalVideoContainer == null) {
        break missingId;
      }

      id = R.id.split_remote_video_container;
      RelativeLayout splitRemoteVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (splitRemoteVideoContainer == null) {
        break missingId;
      }

      id = R.id.tvConnectState;
      MarqueeTextView tvConnectState = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectState == null) {
        break missingId;
      }

      id = R.id.tvTip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      id = R.id.vLangActionBar;
      CommonLanguageActionBar vLangActionBar = ViewBindings.findChildViewById(rootView, id);
      if (vLangActionBar == null) {
        break missingId;
      }

      // Last required lookup. Passing this point means all the views were found and the binding
      // can be built.
      id = R.id.v_voice;
      VoiceVView vVoice = ViewBindings.findChildViewById(rootView, id);
      if (vVoice == null) {
        break missingId;
      }

      // The root cast happens only after every child lookup succeeds. A tree whose top view is not
      // a ConstraintLayout therefore fails here with ClassCastException, even though every child
      // id was found.
      return new CallsActivityVideoCallBinding((ConstraintLayout) rootView, btnSwitchCamera,
          chronometer, clMic, clVideoCall, clVideoCallInvite, clVoiceCall, clVoiceCallTest,
          clytConnectState, clytInputTrans, clytInputTransSend, edtInputTrans, imAnswerR,
          imCallVoice, imCancelL, imHangingUpVoice, imHornOff, imHornOn, imSoundOff, imSoundOn,
          imVideoCall, imVideoHornOn, imVideoSoundOn, imVoiceCall, imVoiceHorn, imVoiceSound,
          ivConnectState, ivKeyboardL, ivKeyboardR, ivMic, ivRecordL, ivRecordR, ivSound,
          ivSplitVideoRestore, llytLoading, llytSplitVideo, localVideoViewContainer,
          localVideoViewContainerFl, pbLoading, remoteVideoViewContainer, rvContent,
          splitLocalVideoContainer, splitRemoteVideoContainer, tvConnectState, tvTip, vLangActionBar,
          vVoice);
    }
    // Converts the failing id back to its full resource name so the exception names the view
    // rather than an opaque integer. id here is always one of this layout's R ids, set just before
    // the break.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views are reported as NullPointerException, so callers catching a different
    // exception type will not intercept this failure.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
