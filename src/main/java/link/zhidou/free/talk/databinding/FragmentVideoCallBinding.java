/*
 * Holds typed references to the sixteen child views of the fragment_video_call layout, so callers
 * avoid repeated id lookups. A caller can use an inflate overload, which creates the view tree and
 * passes its root to bind. A caller can also hand an already inflated root straight to bind. bind
 * looks up every child in a fixed order and throws on the first one it cannot find, so a binding
 * object exists only when all fields are filled.
 */
package link.zhidou.free.talk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import link.zhidou.free.talk.R;
import link.zhidou.free.talk.weight.DeviceConnectStateView;

/**
 * Only bind can create instances because the constructor is private. The root and child references
 * are final and do not change after construction.
 */
public final class FragmentVideoCallBinding implements ViewBinding {
  /**
   * Kept private and typed as ConstraintLayout. Callers reach it through getRoot, which narrows
   * the plain ViewBinding return type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below is set once by the constructor, from a lookup in bind that has already
   * been checked for null.
   */
  @NonNull
  public final Button btInvite;

  @NonNull
  public final LinearLayout btVideo;

  @NonNull
  public final LinearLayout btVoice;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivHistory;

  @NonNull
  public final LinearLayout llOurLanguage;

  @NonNull
  public final LinearLayout llTheOtherSide;

  @NonNull
  public final TextView tvOtherTitle;

  @NonNull
  public final TextView tvOurLanguage;

  @NonNull
  public final TextView tvOurTitle;

  @NonNull
  public final TextView tvRoomNumberAdded;

  @NonNull
  public final TextView tvTheOtherSide;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvVideoCall;

  @NonNull
  public final TextView tvVoiceCall;

  @NonNull
  public final DeviceConnectStateView vDeviceState;

  /**
   * Stores the references as given, without checks. bind is the only caller and has already
   * rejected any null lookup.
   */
  private FragmentVideoCallBinding(@NonNull ConstraintLayout rootView, @NonNull Button btInvite,
      @NonNull LinearLayout btVideo, @NonNull LinearLayout btVoice, @NonNull AppCompatImageView ivBack,
      @NonNull AppCompatImageView ivHistory, @NonNull LinearLayout llOurLanguage,
      @NonNull LinearLayout llTheOtherSide, @NonNull TextView tvOtherTitle,
      @NonNull TextView tvOurLanguage, @NonNull TextView tvOurTitle,
      @NonNull TextView tvRoomNumberAdded, @NonNull TextView tvTheOtherSide,
      @NonNull TextView tvTitle, @NonNull TextView tvVideoCall, @NonNull TextView tvVoiceCall,
      @NonNull DeviceConnectStateView vDeviceState) {
    this.rootView = rootView;
    this.btInvite = btInvite;
    this.btVideo = btVideo;
    this.btVoice = btVoice;
    this.ivBack = ivBack;
    this.ivHistory = ivHistory;
    this.llOurLanguage = llOurLanguage;
    this.llTheOtherSide = llTheOtherSide;
    this.tvOtherTitle = tvOtherTitle;
    this.tvOurLanguage = tvOurLanguage;
    this.tvOurTitle = tvOurTitle;
    this.tvRoomNumberAdded = tvRoomNumberAdded;
    this.tvTheOtherSide = tvTheOtherSide;
    this.tvTitle = tvTitle;
    this.tvVideoCall = tvVideoCall;
    this.tvVoiceCall = tvVoiceCall;
    this.vDeviceState = vDeviceState;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoCallBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-derived layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so it can supply layout params, but always passes false for attaching. With
    // attaching on, LayoutInflater would return the parent instead of the new view. Attaching by
    // hand below keeps root as the layout's own root.
    View root = inflater.inflate(R.layout.fragment_video_call, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true. A null parent here throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoCallBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so that on failure the error names the exact view
    // that was missing.
    int id;
    // Labeled block. Any break skips the constructor call and falls through to the error path
    // below, so reaching the end of the block means every lookup succeeded.
    missingId: {
      // Each id is assigned before its lookup. For example, if btInvite is found but btVideo is
      // not, id is R.id.btVideo when the break happens.
      id = R.id.btInvite;
      Button btInvite = ViewBindings.findChildViewById(rootView, R.id.btInvite);
      if (btInvite == null) {
        break missingId;
      }

      id = R.id.btVideo;
      LinearLayout btVideo = ViewBindings.findChildViewById(rootView, R.id.btVideo);
      if (btVideo == null) {
        break missingId;
      }

      id = R.id.btVoice;
      LinearLayout btVoice = ViewBindings.findChildViewById(rootView, R.id.btVoice);
      if (btVoice == null) {
        break missingId;
      }

      id = R.id.ivBack;
      AppCompatImageView ivBack = ViewBindings.findChildViewById(rootView, R.id.ivBack);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivHistory;
      AppCompatImageView ivHistory = ViewBindings.findChildViewById(rootView, R.id.ivHistory);
      if (ivHistory == null) {
        break missingId;
      }

      id = R.id.ll_our_language;
      LinearLayout llOurLanguage = ViewBindings.findChildViewById(rootView, R.id.ll_our_language);
      if (llOurLanguage == null) {
        break missingId;
      }

      id = R.id.ll_the_other_side;
      LinearLayout llTheOtherSide = ViewBindings.findChildViewById(rootView, R.id.ll_the_other_side);
      if (llTheOtherSide == null) {
        break missingId;
      }

      id = R.id.tvOtherTitle;
      TextView tvOtherTitle = ViewBindings.findChildViewById(rootView, R.id.tvOtherTitle);
      if (tvOtherTitle == null) {
        break missingId;
      }

      id = R.id.tv_our_language;
      TextView tvOurLanguage = ViewBindings.findChildViewById(rootView, R.id.tv_our_language);
      if (tvOurLanguage == null) {
        break missingId;
      }

      id = R.id.tvOurTitle;
      TextView tvOurTitle = ViewBindings.findChildViewById(rootView, R.id.tvOurTitle);
      if (tvOurTitle == null) {
        break missingId;
      }

      id = R.id.tvRoomNumberAdded;
      TextView tvRoomNumberAdded = ViewBindings.findChildViewById(rootView, R.id.tvRoomNumberAdded);
      if (tvRoomNumberAdded == null) {
        break missingId;
      }

      id = R.id.tv_the_other_side;
      TextView tvTheOtherSide = ViewBindings.findChildViewById(rootView, R.id.tv_the_other_side);
      if (tvTheOtherSide == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, R.id.tvTitle);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvVideoCall;
      TextView tvVideoCall = ViewBindings.findChildViewById(rootView, R.id.tvVideoCall);
      if (tvVideoCall == null) {
        break missingId;
      }

      id = R.id.tvVoiceCall;
      TextView tvVoiceCall = ViewBindings.findChildViewById(rootView, R.id.tvVoiceCall);
      if (tvVoiceCall == null) {
        break missingId;
      }

      // Last lookup. Once it passes, all sixteen references are known to be non-null.
      id = R.id.vDeviceState;
      DeviceConnectStateView vDeviceState = ViewBindings.findChildViewById(rootView, R.id.vDeviceState);
      if (vDeviceState == null) {
        break missingId;
      }

      // The cast runs only after every lookup passes. A root that is not a ConstraintLayout throws
      // ClassCastException here, rather than a missing-view error.
      return new FragmentVideoCallBinding((ConstraintLayout) rootView, btInvite, btVideo, btVoice,
          ivBack, ivHistory, llOurLanguage, llTheOtherSide, tvOtherTitle, tvOurLanguage, tvOurTitle,
          tvRoomNumberAdded, tvTheOtherSide, tvTitle, tvVideoCall, tvVoiceCall, vDeviceState);
    }
    // getResourceName gives the full package:type/entry name, ending in id/ivHistory when
    // ivHistory is the missing view. It throws Resources.NotFoundException if the id is unknown to
    // these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as a NullPointerException, so a layout that lacks a required view surfaces as that
    // exception type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
