/*
 * Creates the typed view holder for the layout view_screen_translation_tap_settings, either by
 * inflating it or from a view tree the caller already has. The inflate overloads build the view
 * tree and pass its root to bind. bind looks up eight child views by ID in a fixed order and
 * passes them to the private constructor. If any ID is missing, bind throws instead of returning a
 * holder with null fields.
 */
package link.zhidou.free.talk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import link.zhidou.free.talk.R;

public final class ViewScreenTranslationTapSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final ImageView ivExchange;

  @NonNull
  public final TextView tvClose;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvOrigLang;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTransLang;

  /**
   * Private, so bind is the only way to create a holder, and it calls this only after every lookup
   * has found a view.
   */
  private ViewScreenTranslationTapSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivBack, @NonNull AppCompatImageView ivClose,
      @NonNull ImageView ivExchange, @NonNull TextView tvClose, @NonNull TextView tvHint,
      @NonNull TextView tvOrigLang, @NonNull TextView tvTitle, @NonNull TextView tvTransLang) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivClose = ivClose;
    this.ivExchange = ivExchange;
    this.tvClose = tvClose;
    this.tvHint = tvHint;
    this.tvOrigLang = tvOrigLang;
    this.tvTitle = tvTitle;
    this.tvTransLang = tvTransLang;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewScreenTranslationTapSettingsBinding inflate(
      @NonNull LayoutInflater inflater) {
    // The root is inflated with no parent, so XML layout params on the layout's root element are
    // not applied until the caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewScreenTranslationTapSettingsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching and adds the view afterwards. When attachToParent is true,
    // parent must be non-null or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.view_screen_translation_tap_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewScreenTranslationTapSettingsBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a break, id holds the ID that was not found.
    int id;
    // Any break jumps past the return to the error path below, so the lookups stop at the first
    // missing view.
    missingId: {
      id = R.id.ivBack;
      ImageView ivBack = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivClose;
      AppCompatImageView ivClose = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivExchange;
      ImageView ivExchange = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivExchange == null) {
        break missingId;
      }

      id = R.id.tvClose;
      TextView tvClose = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvClose == null) {
        break missingId;
      }

      id = R.id.tvHint;
      TextView tvHint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tvOrigLang;
      TextView tvOrigLang = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvOrigLang == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvTransLang;
      TextView tvTransLang = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTransLang == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException even after all
      // children are found.
      return new ViewScreenTranslationTapSettingsBinding((ConstraintLayout) rootView, ivBack,
          ivClose, ivExchange, tvClose, tvHint, tvOrigLang, tvTitle, tvTransLang);
    }
    // Lookups go from ivBack to tvTransLang. If both ivClose and tvHint are absent, the break
    // after ivClose leaves id at R.id.ivClose, so only that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
