/*
 * Binds the views of the fragment_free_translate layout, whose root is a LinearLayout, to typed,
 * final fields. The inflate overloads inflate the layout and pass the root to bind, and bind can
 * also be called on a root inflated elsewhere. bind looks up each of the twenty-six ids in a fixed
 * order and stops at the first one not found, throwing a NullPointerException that carries that
 * id's resource name, so a partly filled binding is never returned. After construction the object
 * only holds references.
 */
package link.zhidou.free.talk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jaygoo.widget.wlv.WaveLineView;

import link.zhidou.free.talk.R;
import link.zhidou.free.talk.weight.DeviceConnectStateView;
import link.zhidou.zdwidget.voicewave.VoiceVView;

public final class FragmentFreeTranslateBinding implements ViewBinding {
  /**
   * Unlike the other fields, this one is not looked up by id. bind casts the view it was given,
   * and getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Chronometer chronometerFree;

  @NonNull
  public final ConstraintLayout clFreeView;

  @NonNull
  public final ConstraintLayout clVoice;

  /**
   * Declared and looked up as a RelativeLayout, so the layout must hold a RelativeLayout under
   * clytLanguageSelect or bind fails with ClassCastException.
   */
  @NonNull
  public final RelativeLayout clytLanguageSelect;

  @NonNull
  public final ConstraintLayout clytLoading;

  @NonNull
  public final ImageView imFreeRecord;

  @NonNull
  public final ImageView imFreeShare;

  @NonNull
  public final AppCompatImageView imVoice;

  @NonNull
  public final ImageView imVoiceState;

  @NonNull
  public final AppCompatImageView ivRotateRight;

  @NonNull
  public final AppCompatImageView ivShare;

  @NonNull
  public final AppCompatImageView ivTitleLeftBtn;

  @NonNull
  public final AppCompatImageView ivTitleRightBtn;

  @NonNull
  public final RecyclerView rvContent;

  @NonNull
  public final RecyclerView rvContentDown;

  @NonNull
  public final TextView tvLeftLg;

  @NonNull
  public final TextView tvRightLg;

  @NonNull
  public final TextView tvSttNotSupport;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final TextView tvTipDown;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvVoiceTip;

  @NonNull
  public final DeviceConnectStateView vDeviceState;

  /**
   * Typed as a plain View, so any kind of view with the vMic id satisfies bind, and only its
   * presence is checked.
   */
  @NonNull
  public final View vMic;

  @NonNull
  public final VoiceVView vVoice;

  @NonNull
  public final WaveLineView waveLineView;

  /**
   * The constructor is private, and bind is its only caller. bind passes only references it has
   * checked, and each is stored in the field of the same name.
   */
  private FragmentFreeTranslateBinding(@NonNull LinearLayout rootView,
      @NonNull Chronometer chronometerFree, @NonNull ConstraintLayout clFreeView,
      @NonNull ConstraintLayout clVoice, @NonNull RelativeLayout clytLanguageSelect,
      @NonNull ConstraintLayout clytLoading, @NonNull ImageView imFreeRecord,
      @NonNull ImageView imFreeShare, @NonNull AppCompatImageView imVoice,
      @NonNull ImageView imVoiceState, @NonNull AppCompatImageView ivRotateRight,
      @NonNull AppCompatImageView ivShare, @NonNull AppCompatImageView ivTitleLeftBtn,
      @NonNull AppCompatImageView ivTitleRightBtn, @NonNull RecyclerView rvContent,
      @NonNull RecyclerView rvContentDown, @NonNull TextView tvLeftLg, @NonNull TextView tvRightLg,
      @NonNull TextView tvSttNotSupport, @NonNull TextView tvTip, @NonNull TextView tvTipDown,
      @NonNull TextView tvTitle, @NonNull TextView tvVoiceTip,
      @NonNull DeviceConnectStateView vDeviceState, @NonNull View vMic, @NonNull VoiceVView vVoice,
      @NonNull WaveLineView waveLineView) {
    this.rootView = rootView;
    this.chronometerFree = chronometerFree;
    this.clFreeView = clFreeView;
    this.clVoice = clVoice;
    this.clytLanguageSelect = clytLanguageSelect;
    this.clytLoading = clytLoading;
    this.imFreeRecord = imFreeRecord;
    this.imFreeShare = imFreeShare;
    this.imVoice = imVoice;
    this.imVoiceState = imVoiceState;
    this.ivRotateRight = ivRotateRight;
    this.ivShare = ivShare;
    this.ivTitleLeftBtn = ivTitleLeftBtn;
    this.ivTitleRightBtn = ivTitleRightBtn;
    this.rvContent = rvContent;
    this.rvContentDown = rvContentDown;
    this.tvLeftLg = tvLeftLg;
    this.tvRightLg = tvRightLg;
    this.tvSttNotSupport = tvSttNotSupport;
    this.tvTip = tvTip;
    this.tvTipDown = tvTipDown;
    this.tvTitle = tvTitle;
    this.tvVoiceTip = tvVoiceTip;
    this.vDeviceState = vDeviceState;
    this.vMic = vMic;
    this.vVoice = vVoice;
    this.waveLineView = waveLineView;
  }

  /**
   * Returns the LinearLayout given to bind, which is the same object that inflate produced when
   * inflate was used.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root's layout_ attributes get no layout params built from a parent,
   * and the caller attaches the view itself.
   */
  @NonNull
  public static FragmentFreeTranslateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing attachToParent as true requires a non-null parent, because addView is called on it.
   * The inflater itself is told never to attach, so the root is added once, here.
   */
  @NonNull
  public static FragmentFreeTranslateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_free_translate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after the optional addView, so a failing lookup leaves the root already
    // inside parent.
    return bind(root);
  }

  /**
   * Resolves every required id below rootView and either returns a complete binding or throws. It
   * never returns null.
   */
  @NonNull
  public static FragmentFreeTranslateBinding bind(@NonNull View rootView) {
    // The id is assigned before each lookup so that, after a break, it names the id that was not
    // found.
    int id;
    // Every failed check breaks out of this labeled block to the single error path after it, so
    // reaching the end of the block means all lookups succeeded.
    missingId: {
      id = R.id.chronometerFree;
      Chronometer chronometerFree = (Chronometer) ViewBindings.findChildViewById(rootView, id);
      if (chronometerFree == null) {
        break missingId;
      }

      id = R.id.clFreeView;
      ConstraintLayout clFreeView = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (clFreeView == null) {
        break missingId;
      }

      id = R.id.clVoice;
      ConstraintLayout clVoice = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (clVoice == null) {
        break missingId;
      }

      id = R.id.clytLanguageSelect;
      RelativeLayout clytLanguageSelect = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (clytLanguageSelect == null) {
        break missingId;
      }

      id = R.id.clytLoading;
      ConstraintLayout clytLoading = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (clytLoading == null) {
        break missingId;
      }

      // Resource ids written with underscores, such as im_free_record, still bind to camelCase
      // fields, here imFreeRecord.
      id = R.id.im_free_record;
      ImageView imFreeRecord = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imFreeRecord == null) {
        break missingId;
      }

      id = R.id.im_free_share;
      ImageView imFreeShare = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imFreeShare == null) {
        break missingId;
      }

      id = R.id.im_voice;
      AppCompatImageView imVoice = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (imVoice == null) {
        break missingId;
      }

      id = R.id.im_voice_state;
      ImageView imVoiceState = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imVoiceState == null) {
        break missingId;
      }

      id = R.id.ivRotateRight;
      AppCompatImageView ivRotateRight = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivRotateRight == null) {
        break missingId;
      }

      id = R.id.ivShare;
      AppCompatImageView ivShare = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivShare == null) {
        break missingId;
      }

      id = R.id.ivTitleLeftBtn;
      AppCompatImageView ivTitleLeftBtn = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivTitleLeftBtn == null) {
        break missingId;
      }

      id = R.id.ivTitleRightBtn;
      AppCompatImageView ivTitleRightBtn = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivTitleRightBtn == null) {
        break missingId;
      }

      id = R.id.rvContent;
      RecyclerView rvContent = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvContent == null) {
        break missingId;
      }

      id = R.id.rvContentDown;
      RecyclerView rvContentDown = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvContentDown == null) {
        break missingId;
      }

      id = R.id.tvLeftLg;
      TextView tvLeftLg = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvLeftLg == null) {
        break missingId;
      }

      id = R.id.tvRightLg;
      TextView tvRightLg = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRightLg == null) {
        break missingId;
      }

      id = R.id.tvSttNotSupport;
      TextView tvSttNotSupport = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSttNotSupport == null) {
        break missingId;
      }

      id = R.id.tvTip;
      TextView tvTip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      id = R.id.tvTipDown;
      TextView tvTipDown = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTipDown == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvVoiceTip;
      TextView tvVoiceTip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvVoiceTip == null) {
        break missingId;
      }

      id = R.id.vDeviceState;
      DeviceConnectStateView vDeviceState = (DeviceConnectStateView) ViewBindings.findChildViewById(rootView, id);
      if (vDeviceState == null) {
        break missingId;
      }

      id = R.id.vMic;
      // There is no cast here, matching the plain View field, so this check can fail only when the
      // view is absent, never because of its type.
      View vMic = ViewBindings.findChildViewById(rootView, id);
      if (vMic == null) {
        break missingId;
      }

      // Looked up under v_voice but stored as vVoice. A view with this id that is not a VoiceVView
      // fails the cast with ClassCastException instead of the missing-view error.
      id = R.id.v_voice;
      VoiceVView vVoice = (VoiceVView) ViewBindings.findChildViewById(rootView, id);
      if (vVoice == null) {
        break missingId;
      }

      id = R.id.waveLineView;
      WaveLineView waveLineView = (WaveLineView) ViewBindings.findChildViewById(rootView, id);
      if (waveLineView == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout only here, after all lookups, so a root of another type
      // surfaces as ClassCastException only once every child id has been found.
      return new FragmentFreeTranslateBinding((LinearLayout) rootView, chronometerFree, clFreeView,
          clVoice, clytLanguageSelect, clytLoading, imFreeRecord, imFreeShare, imVoice,
          imVoiceState, ivRotateRight, ivShare, ivTitleLeftBtn, ivTitleRightBtn, rvContent,
          rvContentDown, tvLeftLg, tvRightLg, tvSttNotSupport, tvTip, tvTipDown, tvTitle,
          tvVoiceTip, vDeviceState, vMic, vVoice, waveLineView);
    }
    // Turns the saved id into its full resource name in package:type/entry form, for example
    // ending in id/waveLineView when the last lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    // concat appends the name straight after the fixed prefix, so the message reads as that prefix
    // followed directly by the resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
