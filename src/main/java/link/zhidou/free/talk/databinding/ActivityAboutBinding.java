/*
 * Wraps an inflated activity_about view tree and keeps direct references to nine of its
 * descendants, so callers do not have to look them up again. Both inflate overloads end in bind.
 * bind resolves every child id in a fixed order and then either builds the binding or throws,
 * naming the first id it could not find.
 */
package link.zhidou.free.talk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * The constructor is private, so instances come only from bind, and each public field is non-null
 * once an instance is returned.
 */
public final class ActivityAboutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llytBack;

  @NonNull
  public final ConstraintLayout clytHelp;

  @NonNull
  public final ConstraintLayout clytAgreement;

  @NonNull
  public final ConstraintLayout clytPrivacy;

  @NonNull
  public final ConstraintLayout clytFeedback;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvVersion;

  @NonNull
  public final TextView tvChannel;

  private ActivityAboutBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llytBack, @NonNull ConstraintLayout clytHelp, @NonNull ConstraintLayout clytAgreement, @NonNull ConstraintLayout clytPrivacy, @NonNull ConstraintLayout clytFeedback, @NonNull ImageView ivLogo, @NonNull TextView tvTitle, @NonNull TextView tvVersion, @NonNull TextView tvChannel) {
    this.rootView = rootView;
    this.llytBack = llytBack;
    this.clytHelp = clytHelp;
    this.clytAgreement = clytAgreement;
    this.clytPrivacy = clytPrivacy;
    this.clytFeedback = clytFeedback;
    this.ivLogo = ivLogo;
    this.tvTitle = tvTitle;
    this.tvVersion = tvVersion;
    this.tvChannel = tvChannel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach. The parent only supplies layout params, and any
    // attaching happens on the next lines.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so a break leaves id holding the first absent view
    // and skips the later checks. For example, if clytHelp and tvTitle are both missing, only
    // clytHelp is reported.
    missingId: {
      id = R.id.llytBack;
      // findChildViewById searches the root's descendants, not the root itself. A view of another
      // type under this id throws ClassCastException at the assignment.
      LinearLayout llytBack = ViewBindings.findChildViewById(rootView, id);
      if (llytBack == null) {
        break missingId;
      }

      id = R.id.clytHelp;
      ConstraintLayout clytHelp = ViewBindings.findChildViewById(rootView, id);
      if (clytHelp == null) {
        break missingId;
      }

      id = R.id.clytAgreement;
      ConstraintLayout clytAgreement = ViewBindings.findChildViewById(rootView, id);
      if (clytAgreement == null) {
        break missingId;
      }

      id = R.id.clytPrivacy;
      ConstraintLayout clytPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (clytPrivacy == null) {
        break missingId;
      }

      id = R.id.clytFeedback;
      ConstraintLayout clytFeedback = ViewBindings.findChildViewById(rootView, id);
      if (clytFeedback == null) {
        break missingId;
      }

      id = R.id.ivLogo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      id = R.id.tvChannel;
      TextView tvChannel = ViewBindings.findChildViewById(rootView, id);
      if (tvChannel == null) {
        break missingId;
      }

      return new ActivityAboutBinding((LinearLayout) rootView, llytBack, clytHelp, clytAgreement, clytPrivacy, clytFeedback, ivLogo, tvTitle, tvVersion, tvChannel);
    }
    // Turns the numeric id into a package:type/entry name, for example one ending in id/clytHelp,
    // for the message below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
