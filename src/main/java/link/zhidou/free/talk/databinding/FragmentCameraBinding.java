/*
 * Binds the views of the fragment_camera layout to typed, final fields so callers can reach each
 * widget without calling findViewById themselves. A caller either inflates the layout through one
 * of the two inflate overloads, which both end in bind, or hands an already inflated root to bind
 * directly. bind looks up every required id in a fixed order, and the first one not found aborts
 * the binding with a NullPointerException naming that id, so a returned instance has a found view
 * in each field. After construction the object only holds these references and does no further
 * work.
 */
package link.zhidou.free.talk.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.isseiaoki.simplecropview.CropImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import link.zhidou.free.talk.R;
import link.zhidou.free.talk.weight.DeviceConnectStateView;
import link.zhidou.zdwidget.scanview.ImageScanVerticalView;

public final class FragmentCameraBinding implements ViewBinding {
  /**
   * The top-level view of the inflated layout. getRoot hands it out, and bind stores the same
   * object in clytFragmentMe as well.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clytCamera;

  @NonNull
  public final ConstraintLayout clytCrop;

  /**
   * This field is not looked up by id. bind fills it by casting the root view itself, so it is the
   * same object as rootView, not a child of it.
   */
  @NonNull
  public final ConstraintLayout clytFragmentMe;

  @NonNull
  public final ConstraintLayout clytOcrScan;

  @NonNull
  public final ConstraintLayout clytPermissionTip;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivCameraFlash;

  @NonNull
  public final AppCompatImageView ivCameraHistory;

  @NonNull
  public final AppCompatImageView ivCameraTakePhoto;

  @NonNull
  public final CropImageView ivCrop;

  @NonNull
  public final ImageView ivCropCancel;

  @NonNull
  public final ImageView ivCropConfirm;

  @NonNull
  public final AppCompatImageView ivExchange;

  @NonNull
  public final AppCompatImageView ivGallery;

  @NonNull
  public final AppCompatImageView ivOcrScanCancel;

  @NonNull
  public final AppCompatImageView ivOcrScanOrig;

  @NonNull
  public final SurfaceView svCamera;

  @NonNull
  public final TextView tvLeftLg;

  @NonNull
  public final TextView tvPermissionAgree;

  @NonNull
  public final TextView tvPermissionTip;

  @NonNull
  public final TextView tvRightLg;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final DeviceConnectStateView vDeviceState;

  @NonNull
  public final ImageScanVerticalView vOcrScan;

  /**
   * The constructor is private, so instances come only from bind, which passes views it has
   * already checked for null. It just stores each reference in the field of the same name.
   */
  private FragmentCameraBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout clytCamera,
      @NonNull ConstraintLayout clytCrop, @NonNull ConstraintLayout clytFragmentMe,
      @NonNull ConstraintLayout clytOcrScan, @NonNull ConstraintLayout clytPermissionTip,
      @NonNull AppCompatImageView ivBack, @NonNull AppCompatImageView ivCameraFlash,
      @NonNull AppCompatImageView ivCameraHistory, @NonNull AppCompatImageView ivCameraTakePhoto,
      @NonNull CropImageView ivCrop, @NonNull ImageView ivCropCancel,
      @NonNull ImageView ivCropConfirm, @NonNull AppCompatImageView ivExchange,
      @NonNull AppCompatImageView ivGallery, @NonNull AppCompatImageView ivOcrScanCancel,
      @NonNull AppCompatImageView ivOcrScanOrig, @NonNull SurfaceView svCamera,
      @NonNull TextView tvLeftLg, @NonNull TextView tvPermissionAgree,
      @NonNull TextView tvPermissionTip, @NonNull TextView tvRightLg, @NonNull TextView tvTitle,
      @NonNull DeviceConnectStateView vDeviceState, @NonNull ImageScanVerticalView vOcrScan) {
    this.rootView = rootView;
    this.clytCamera = clytCamera;
    this.clytCrop = clytCrop;
    this.clytFragmentMe = clytFragmentMe;
    this.clytOcrScan = clytOcrScan;
    this.clytPermissionTip = clytPermissionTip;
    this.ivBack = ivBack;
    this.ivCameraFlash = ivCameraFlash;
    this.ivCameraHistory = ivCameraHistory;
    this.ivCameraTakePhoto = ivCameraTakePhoto;
    this.ivCrop = ivCrop;
    this.ivCropCancel = ivCropCancel;
    this.ivCropConfirm = ivCropConfirm;
    this.ivExchange = ivExchange;
    this.ivGallery = ivGallery;
    this.ivOcrScanCancel = ivOcrScanCancel;
    this.ivOcrScanOrig = ivOcrScanOrig;
    this.svCamera = svCamera;
    this.tvLeftLg = tvLeftLg;
    this.tvPermissionAgree = tvPermissionAgree;
    this.tvPermissionTip = tvPermissionTip;
    this.tvRightLg = tvRightLg;
    this.tvTitle = tvTitle;
    this.vDeviceState = vDeviceState;
    this.vOcrScan = vOcrScan;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root's layout_ attributes get no layout
   * params from a parent, and the caller must add the view to a hierarchy itself.
   */
  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater only so it can build layout params for the root. Attaching is
   * always left false there and is done here with addView when attachToParent is true, so that
   * path needs a non-null parent, since addView is called on it directly.
   */
  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so a missing id throws after the root has already been added
    // to parent.
    return bind(root);
  }

  /**
   * Checks each required id in turn and returns a binding only when all were found. Otherwise it
   * throws rather than returning null.
   */
  @NonNull
  public static FragmentCameraBinding bind(@NonNull View rootView) {
    // The id is set just before each lookup, so when a lookup fails it still holds the id that was
    // missing, and the error path after the block turns it into a name.
    int id;
    // A labeled block serves as a single exit. Any break jumps past the return to the shared error
    // handling below, so each view check stays a plain null test.
    missingId: {
      id = R.id.clytCamera;
      // findChildViewById searches the views below rootView. The cast means a view that exists
      // under this id but has another type fails with ClassCastException, not with the
      // missing-view error.
      ConstraintLayout clytCamera = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (clytCamera == null) {
        break missingId;
      }

      id = R.id.clytCrop;
      ConstraintLayout clytCrop = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (clytCrop == null) {
        break missingId;
      }

      // The root itself is cast here, so a root that is not a ConstraintLayout fails with
      // ClassCastException at this point, before the remaining lookups run.
      ConstraintLayout clytFragmentMe = (ConstraintLayout) rootView;

      id = R.id.clytOcrScan;
      ConstraintLayout clytOcrScan = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (clytOcrScan == null) {
        break missingId;
      }

      id = R.id.clytPermissionTip;
      ConstraintLayout clytPermissionTip = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (clytPermissionTip == null) {
        break missingId;
      }

      id = R.id.ivBack;
      AppCompatImageView ivBack = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivCameraFlash;
      AppCompatImageView ivCameraFlash = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivCameraFlash == null) {
        break missingId;
      }

      id = R.id.ivCameraHistory;
      AppCompatImageView ivCameraHistory = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivCameraHistory == null) {
        break missingId;
      }

      id = R.id.ivCameraTakePhoto;
      AppCompatImageView ivCameraTakePhoto = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivCameraTakePhoto == null) {
        break missingId;
      }

      id = R.id.ivCrop;
      CropImageView ivCrop = (CropImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivCrop == null) {
        break missingId;
      }

      id = R.id.ivCropCancel;
      ImageView ivCropCancel = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivCropCancel == null) {
        break missingId;
      }

      id = R.id.ivCropConfirm;
      ImageView ivCropConfirm = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivCropConfirm == null) {
        break missingId;
      }

      id = R.id.ivExchange;
      AppCompatImageView ivExchange = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivExchange == null) {
        break missingId;
      }

      id = R.id.ivGallery;
      AppCompatImageView ivGallery = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivGallery == null) {
        break missingId;
      }

      id = R.id.ivOcrScanCancel;
      AppCompatImageView ivOcrScanCancel = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivOcrScanCancel == null) {
        break missingId;
      }

      id = R.id.ivOcrScanOrig;
      AppCompatImageView ivOcrScanOrig = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivOcrScanOrig == null) {
        break missingId;
      }

      id = R.id.svCamera;
      SurfaceView svCamera = (SurfaceView) ViewBindings.findChildViewById(rootView, id);
      if (svCamera == null) {
        break missingId;
      }

      id = R.id.tvLeftLg;
      TextView tvLeftLg = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvLeftLg == null) {
        break missingId;
      }

      id = R.id.tvPermissionAgree;
      TextView tvPermissionAgree = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvPermissionAgree == null) {
        break missingId;
      }

      id = R.id.tvPermissionTip;
      TextView tvPermissionTip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvPermissionTip == null) {
        break missingId;
      }

      id = R.id.tvRightLg;
      TextView tvRightLg = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRightLg == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.vDeviceState;
      DeviceConnectStateView vDeviceState = (DeviceConnectStateView) ViewBindings.findChildViewById(rootView, id);
      if (vDeviceState == null) {
        break missingId;
      }

      id = R.id.vOcrScan;
      // This is the last of the checks. The lookups run in the order written, so when several ids
      // are missing only the first one in this order is reported.
      ImageScanVerticalView vOcrScan = (ImageScanVerticalView) ViewBindings.findChildViewById(rootView, id);
      if (vOcrScan == null) {
        break missingId;
      }

      // Every local is non-null by now. The root is cast again to match the constructor's
      // ConstraintLayout parameter.
      return new FragmentCameraBinding((ConstraintLayout) rootView, clytCamera, clytCrop,
          clytFragmentMe, clytOcrScan, clytPermissionTip, ivBack, ivCameraFlash, ivCameraHistory,
          ivCameraTakePhoto, ivCrop, ivCropCancel, ivCropConfirm, ivExchange, ivGallery,
          ivOcrScanCancel, ivOcrScanOrig, svCamera, tvLeftLg, tvPermissionAgree, tvPermissionTip,
          tvRightLg, tvTitle, vDeviceState, vOcrScan);
    }
    // getResourceName gives the full name of the failing id in package:type/entry form, for
    // example ending in id/svCamera when the SurfaceView was not found. It throws
    // Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException at bind time, so a binding with empty
    // fields never reaches callers.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
