/*
 * Binds the children of the fragment_home layout to typed final fields, so callers reach each view
 * without repeated id lookups. Both inflate overloads inflate the layout and hand its root to
 * bind; a caller that already holds an inflated root may call bind directly. bind looks up 38
 * child ids in a fixed order and builds the object through the private constructor only when every
 * one is found. The first id that yields no view stops the search and raises a
 * NullPointerException carrying that id's resource name. The root itself must be a
 * ConstraintLayout, because bind casts it just before construction.
 */
package link.zhidou.free.talk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import link.zhidou.free.talk.R;
import link.zhidou.free.talk.weight.DeviceConnectStateView;
import link.zhidou.zdwidget.statusbar.CustomBatteryView;

public final class FragmentHomeBinding implements ViewBinding {
  /**
   * Top view of the inflated layout. It is private, unlike the child fields, so callers reach it
   * only through getRoot from the ViewBinding interface.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field is final and non-null because bind calls the constructor only after all
   * lookups return a view. With no setters, a binding always points at the views of the one layout
   * it was built from. A fresh inflate or bind call is needed to reach a new layout instance.
   */
  @NonNull
  public final ConstraintLayout clSource;

  @NonNull
  public final ConstraintLayout clytConnected;

  @NonNull
  public final ConstraintLayout clytLanguageSelect;

  @NonNull
  public final ConstraintLayout clytLanguageSwitching;

  @NonNull
  public final ConstraintLayout clytSound;

  @NonNull
  public final AppCompatEditText edtSource;

  @NonNull
  public final AppCompatImageView ivAppLocalMore;

  @NonNull
  public final AppCompatImageView ivAppLocalMores;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivEdtInnerCopy;

  @NonNull
  public final AppCompatImageView ivEdtInnerDel;

  @NonNull
  public final AppCompatImageView ivEdtInnerHorn;

  @NonNull
  public final AppCompatImageView ivEdtInnerTrans;

  @NonNull
  public final AppCompatImageView ivExchange;

  @NonNull
  public final AppCompatImageView ivScreenTranslationSettings;

  @NonNull
  public final SwitchCompat swCrossApp;

  @NonNull
  public final SwitchCompat swScreenTranslation;

  @NonNull
  public final SwitchCompat swShowCrop;

  @NonNull
  public final SwitchCompat swShowFloat;

  @NonNull
  public final SwitchCompat swShowPip;

  @NonNull
  public final SwitchCompat swShowTransOnly;

  @NonNull
  public final SwitchCompat swTrans;

  @NonNull
  public final SwitchCompat swTts;

  @NonNull
  public final TextView tvAppLocal;

  @NonNull
  public final TextView tvAppLocals;

  @NonNull
  public final TextView tvConnectedName;

  @NonNull
  public final TextView tvDefaultLocal;

  @NonNull
  public final TextView tvDefaultLocals;

  @NonNull
  public final TextView tvLeftLg;

  @NonNull
  public final TextView tvRightLg;

  @NonNull
  public final TextView tvSoundSelection;

  @NonNull
  public final TextView tvTeachingVideos;

  @NonNull
  public final TextView tvTitle;

  /**
   * The two custom view types here are fixed by the cast in bind. If the layout puts a different
   * class at either id, bind fails with a ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final CustomBatteryView vCustomBattery;

  @NonNull
  public final DeviceConnectStateView vDeviceState;

  /**
   * These three fields are typed as plain View. bind assigns them without a cast, so any view
   * class at these ids is accepted.
   */
  @NonNull
  public final View vEdtInnerMic;

  @NonNull
  public final View vLocalDivider;

  @NonNull
  public final View vRecord;

  /**
   * Only bind calls this constructor, and only after every lookup succeeded, so it checks nothing
   * and stores each argument as given. The parameter order must match the argument list of the
   * call in bind: two views of the same type swapped there would compile and silently bind the
   * wrong fields.
   */
  private FragmentHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clSource, @NonNull ConstraintLayout clytConnected,
      @NonNull ConstraintLayout clytLanguageSelect,
      @NonNull ConstraintLayout clytLanguageSwitching,
      @NonNull ConstraintLayout clytSound, @NonNull AppCompatEditText edtSource,
      @NonNull AppCompatImageView ivAppLocalMore,
      @NonNull AppCompatImageView ivAppLocalMores, @NonNull AppCompatImageView ivBack,
      @NonNull AppCompatImageView ivEdtInnerCopy, @NonNull AppCompatImageView ivEdtInnerDel,
      @NonNull AppCompatImageView ivEdtInnerHorn, @NonNull AppCompatImageView ivEdtInnerTrans,
      @NonNull AppCompatImageView ivExchange,
      @NonNull AppCompatImageView ivScreenTranslationSettings,
      @NonNull SwitchCompat swCrossApp, @NonNull SwitchCompat swScreenTranslation,
      @NonNull SwitchCompat swShowCrop, @NonNull SwitchCompat swShowFloat,
      @NonNull SwitchCompat swShowPip, @NonNull SwitchCompat swShowTransOnly,
      @NonNull SwitchCompat swTrans, @NonNull SwitchCompat swTts,
      @NonNull TextView tvAppLocal, @NonNull TextView tvAppLocals,
      @NonNull TextView tvConnectedName, @NonNull TextView tvDefaultLocal,
      @NonNull TextView tvDefaultLocals, @NonNull TextView tvLeftLg,
      @NonNull TextView tvRightLg, @NonNull TextView tvSoundSelection,
      @NonNull TextView tvTeachingVideos, @NonNull TextView tvTitle,
      @NonNull CustomBatteryView vCustomBattery,
      @NonNull DeviceConnectStateView vDeviceState, @NonNull View vEdtInnerMic,
      @NonNull View vLocalDivider, @NonNull View vRecord) {
    this.rootView = rootView;
    this.clSource = clSource;
    this.clytConnected = clytConnected;
    this.clytLanguageSelect = clytLanguageSelect;
    this.clytLanguageSwitching = clytLanguageSwitching;
    this.clytSound = clytSound;
    this.edtSource = edtSource;
    this.ivAppLocalMore = ivAppLocalMore;
    this.ivAppLocalMores = ivAppLocalMores;
    this.ivBack = ivBack;
    this.ivEdtInnerCopy = ivEdtInnerCopy;
    this.ivEdtInnerDel = ivEdtInnerDel;
    this.ivEdtInnerHorn = ivEdtInnerHorn;
    this.ivEdtInnerTrans = ivEdtInnerTrans;
    this.ivExchange = ivExchange;
    this.ivScreenTranslationSettings = ivScreenTranslationSettings;
    this.swCrossApp = swCrossApp;
    this.swScreenTranslation = swScreenTranslation;
    this.swShowCrop = swShowCrop;
    this.swShowFloat = swShowFloat;
    this.swShowPip = swShowPip;
    this.swShowTransOnly = swShowTransOnly;
    this.swTrans = swTrans;
    this.swTts = swTts;
    this.tvAppLocal = tvAppLocal;
    this.tvAppLocals = tvAppLocals;
    this.tvConnectedName = tvConnectedName;
    this.tvDefaultLocal = tvDefaultLocal;
    this.tvDefaultLocals = tvDefaultLocals;
    this.tvLeftLg = tvLeftLg;
    this.tvRightLg = tvRightLg;
    this.tvSoundSelection = tvSoundSelection;
    this.tvTeachingVideos = tvTeachingVideos;
    this.tvTitle = tvTitle;
    this.vCustomBattery = vCustomBattery;
    this.vDeviceState = vDeviceState;
    this.vEdtInnerMic = vEdtInnerMic;
    this.vLocalDivider = vLocalDivider;
    this.vRecord = vRecord;
  }

  /**
   * Returns the stored root unchanged, so repeated calls return the same instance.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attach. The root is therefore inflated without layout params
   * derived from a container, and the caller must add getRoot() to a view hierarchy itself.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent, even when not attached to, lets the inflater build layout params for the root from
   * the parent's type. When attachToParent is true, parent must be non-null, because it is
   * dereferenced directly for addView.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false. With true, LayoutInflater returns the parent
    // instead of the layout root, so bind would search and cast the wrong view.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    // Attaching is done here, after inflation, so that root stays the layout's own top view while
    // still ending up inside parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate overloads end here, so they share the lookup, the validation and the error
    // behaviour of bind.
    return bind(root);
  }

  /**
   * Works on any already inflated fragment_home hierarchy, for example one a fragment received
   * from elsewhere. It returns a fully populated binding or throws; it never returns null.
   */
  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by resource name.
    int id;
    // The labeled block serves as the failure exit. Every null check breaks out of it, and its
    // last statement is a return, so control reaches the code after the block only when a lookup
    // failed. At that point id still holds the id of the view that was not found.
    missingId: {
      id = R.id.clSource;
      // The cast comes before the null check. Casting null succeeds in Java, so a missing view
      // still reaches the check below, whereas a view of the wrong class throws ClassCastException
      // here.
      ConstraintLayout clSource = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (clSource == null) {
        // Lookups run in a fixed order and stop at the first miss. For example, if tvTitle were
        // absent, every lookup from clSource through tvTeachingVideos would succeed, id would be
        // set to R.id.tvTitle, and the views after it would never be looked up.
        break missingId;
      }

      id = R.id.clytConnected;
      ConstraintLayout clytConnected = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (clytConnected == null) {
        break missingId;
      }

      id = R.id.clytLanguageSelect;
      ConstraintLayout clytLanguageSelect = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (clytLanguageSelect == null) {
        break missingId;
      }

      id = R.id.clytLanguageSwitching;
      ConstraintLayout clytLanguageSwitching = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (clytLanguageSwitching == null) {
        break missingId;
      }

      id = R.id.clytSound;
      ConstraintLayout clytSound = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (clytSound == null) {
        break missingId;
      }

      id = R.id.edtSource;
      AppCompatEditText edtSource = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (edtSource == null) {
        break missingId;
      }

      id = R.id.ivAppLocalMore;
      AppCompatImageView ivAppLocalMore = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAppLocalMore == null) {
        break missingId;
      }

      id = R.id.ivAppLocalMores;
      AppCompatImageView ivAppLocalMores = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAppLocalMores == null) {
        break missingId;
      }

      id = R.id.ivBack;
      AppCompatImageView ivBack = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivEdtInnerCopy;
      AppCompatImageView ivEdtInnerCopy = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivEdtInnerCopy == null) {
        break missingId;
      }

      id = R.id.ivEdtInnerDel;
      AppCompatImageView ivEdtInnerDel = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivEdtInnerDel == null) {
        break missingId;
      }

      id = R.id.ivEdtInnerHorn;
      AppCompatImageView ivEdtInnerHorn = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivEdtInnerHorn == null) {
        break missingId;
      }

      id = R.id.ivEdtInnerTrans;
      AppCompatImageView ivEdtInnerTrans = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivEdtInnerTrans == null) {
        break missingId;
      }

      id = R.id.ivExchange;
      AppCompatImageView ivExchange = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivExchange == null) {
        break missingId;
      }

      id = R.id.ivScreenTranslationSettings;
      AppCompatImageView ivScreenTranslationSettings = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivScreenTranslationSettings == null) {
        break missingId;
      }

      id = R.id.swCrossApp;
      SwitchCompat swCrossApp = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (swCrossApp == null) {
        break missingId;
      }

      id = R.id.swScreenTranslation;
      SwitchCompat swScreenTranslation = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (swScreenTranslation == null) {
        break missingId;
      }

      id = R.id.swShowCrop;
      SwitchCompat swShowCrop = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (swShowCrop == null) {
        break missingId;
      }

      id = R.id.swShowFloat;
      SwitchCompat swShowFloat = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (swShowFloat == null) {
        break missingId;
      }

      id = R.id.swShowPip;
      SwitchCompat swShowPip = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (swShowPip == null) {
        break missingId;
      }

      id = R.id.swShowTransOnly;
      SwitchCompat swShowTransOnly = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (swShowTransOnly == null) {
        break missingId;
      }

      id = R.id.swTrans;
      SwitchCompat swTrans = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (swTrans == null) {
        break missingId;
      }

      id = R.id.swTts;
      SwitchCompat swTts = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (swTts == null) {
        break missingId;
      }

      id = R.id.tvAppLocal;
      TextView tvAppLocal = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAppLocal == null) {
        break missingId;
      }

      id = R.id.tvAppLocals;
      TextView tvAppLocals = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAppLocals == null) {
        break missingId;
      }

      id = R.id.tvConnectedName;
      TextView tvConnectedName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvConnectedName == null) {
        break missingId;
      }

      id = R.id.tvDefaultLocal;
      TextView tvDefaultLocal = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDefaultLocal == null) {
        break missingId;
      }

      id = R.id.tvDefaultLocals;
      TextView tvDefaultLocals = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDefaultLocals == null) {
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

      id = R.id.tvSoundSelection;
      TextView tvSoundSelection = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSoundSelection == null) {
        break missingId;
      }

      id = R.id.tvTeachingVideos;
      TextView tvTeachingVideos = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTeachingVideos == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.vCustomBattery;
      CustomBatteryView vCustomBattery = (CustomBatteryView) ViewBindings.findChildViewById(rootView, id);
      if (vCustomBattery == null) {
        break missingId;
      }

      id = R.id.vDeviceState;
      DeviceConnectStateView vDeviceState = (DeviceConnectStateView) ViewBindings.findChildViewById(rootView, id);
      if (vDeviceState == null) {
        break missingId;
      }

      id = R.id.vEdtInnerMic;
      // No cast is needed, because the field type is View itself; only absence can fail at this
      // step.
      View vEdtInnerMic = ViewBindings.findChildViewById(rootView, id);
      if (vEdtInnerMic == null) {
        break missingId;
      }

      id = R.id.vLocalDivider;
      View vLocalDivider = ViewBindings.findChildViewById(rootView, id);
      if (vLocalDivider == null) {
        break missingId;
      }

      id = R.id.vRecord;
      View vRecord = ViewBindings.findChildViewById(rootView, id);
      if (vRecord == null) {
        break missingId;
      }

      // rootView is cast only here, after all children are found. A root of another class
      // therefore fails with a ClassCastException even when every child is present.
      return new FragmentHomeBinding((ConstraintLayout) rootView, clSource, clytConnected,
          clytLanguageSelect, clytLanguageSwitching, clytSound, edtSource, ivAppLocalMore,
          ivAppLocalMores, ivBack, ivEdtInnerCopy, ivEdtInnerDel, ivEdtInnerHorn, ivEdtInnerTrans,
          ivExchange, ivScreenTranslationSettings, swCrossApp, swScreenTranslation, swShowCrop,
          swShowFloat, swShowPip, swShowTransOnly, swTrans, swTts, tvAppLocal, tvAppLocals,
          tvConnectedName, tvDefaultLocal, tvDefaultLocals, tvLeftLg, tvRightLg, tvSoundSelection,
          tvTeachingVideos, tvTitle, vCustomBattery, vDeviceState, vEdtInnerMic, vLocalDivider,
          vRecord);
    }
    // Resolves the failed id to its resource name, in the package:type/entry form, so the message
    // names the view instead of showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view surfaces as an exception instead of a null return, which keeps the method's
    // non-null contract for callers.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
