/*
 * Exercises the photo-translation tab under Robolectric. Each test registers a back-facing camera
 * with ShadowCamera, opens the tab for the camera channel through RecTestBase.openTab, and then
 * taps the fragment's bound views. Frames are pushed through the shadow camera's preview callback
 * before each shot is taken. The crop panel either returns to the preview or, on confirm, runs
 * recognition and translation off the main thread, which waitFor polls for. A successful shot ends
 * in CameraHistoryActivity, which the test builds from the intent the fragment started.
 */
package app.belreria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import link.zhidou.free.talk.R;
import link.zhidou.free.talk.databinding.FragmentCameraBinding;
import link.zhidou.free.talk.ui.activity.CameraHistoryActivity;
import link.zhidou.free.talk.ui.activity.LanguageSelectActivity;
import link.zhidou.free.talk.utils.CameraHistoryUtil;
import link.zhidou.free.talk.utils.CameraUtil;
import link.zhidou.free.talk.utils.TestImages;
import link.zhidou.translate.engine.EngError;
import link.zhidou.translate.engine.Language;

/**
 * The photo translation tab on the phone's back camera.
 */
public class CameraFragmentTest extends RecTestBase {
    /**
     * Assigned by open() or by a fragment lookup, and reset to null in backCamera so that no test
     * reads a fragment from an earlier one; b() dereferences it, so it must be set first.
     */
    private CameraFragment mFrag;

    /**
     * Reads the fragment's binding field directly, so the views returned are the ones currently
     * inflated.
     */
    private FragmentCameraBinding b() {
        return mFrag.binding;
    }

    /**
     * Takes the Camera held in the CameraUtil singleton's mCamera field by reflection. Tests call
     * it again after the crop is cancelled, because the instance taken earlier has been asserted
     * released.
     */
    private static Camera camera() {
        return ReflectionHelpers.getField(CameraUtil.getInstance(), "mCamera");
    }

    /**
     * Polls nextStarted inside waitFor until an intent appears. The one-element array is the
     * holder the lambda writes to, since a lambda cannot assign a local variable. The intent found
     * is consumed from the queue.
     */
    private Intent awaitStarted() throws InterruptedException {
        Intent[] started = {null};
        waitFor(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    /**
     * Before each test, camera id 0 is registered as back-facing with ShadowCamera, so the tab has
     * a camera to open.
     */
    @Before
    public void backCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        mFrag = null;
    }

    private void open() {
        // Signs in the camera-channel device and opens its tab; idle() then lets the preview start
        // before any assertion.
        mFrag = openTab(CAMERA_DEVICE, R.id.llytTabCameraTrans, R.id.fragCameraTrans);
        idle();
    }

    @Test
    public void previewTorchPhotoCropAndCancel() throws Exception {
        open();
        assertTrue(shown(b().clytCamera));
        Camera cam = camera();
        assertTrue(shadowOf(cam).isPreviewing());
        Camera.Parameters params = cam.getParameters();
        // Declares off and torch as supported flash modes and writes the parameters back, so the
        // flash button has a torch mode to switch to.
        shadowOf(params).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        cam.setParameters(params);
        tap(b().ivCameraFlash);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, cam.getParameters().getFlashMode());

        Camera.Size size = cam.getParameters().getPreviewSize();
        // A YUV 4:2:0 frame takes width × height × 3 / 2 bytes; for a 640×480 preview that is
        // 307200 × 3 / 2 = 460800 bytes. The zero-filled frame gives the shutter a picture to
        // capture.
        shadowOf(cam).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        tap(b().ivCameraTakePhoto);
        assertTrue(shown(b().clytCrop));
        // Taking the photo releases the camera while the crop panel is up.
        assertTrue(shadowOf(cam).isReleased());
        tap(b().ivCropCancel);
        assertTrue(shown(b().clytCamera));

        // A frame again; the crop goes to the scan panel and its JPEG to the OCR.
        shadowOf(camera()).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        tap(b().ivCameraTakePhoto);
        tap(b().ivCropConfirm);
        // A photo without text: no line to translate; the tab says so and the preview returns.
        waitFor(() -> shown(b().clytCamera));
        // The scan panel still holds the cropped picture, and the temporary camera file stays on
        // disk, although recognition found nothing.
        assertNotNull(b().ivOcrScanOrig.getDrawable());
        assertTrue(CameraHistoryUtil.getCameraTmpFile().exists());
        assertEquals(mApp.getString(EngError.ERR_UNKNOWN.errorMsgRes), toast());
    }

    /**
     * Confirms the crop; the translation is saved and the history opens on it.
     */
    private CameraHistoryActivity confirmAndOpenTheRecord() throws InterruptedException {
        tap(b().ivCropConfirm);
        // The history screen is started only once the work off the main thread has finished, so
        // this waits instead of reading the queue once.
        Intent history = awaitStarted();
        assertEquals(CameraHistoryActivity.class.getName(), history.getComponent().getClassName());
        // Built from the very intent the fragment started, so any extras it attached reach the
        // activity; setup() takes the activity to the resumed state.
        CameraHistoryActivity list = Robolectric.buildActivity(CameraHistoryActivity.class, history).setup().get();
        // Records load asynchronously. The single record expected is the translation just saved.
        waitFor(() -> list.records.size() == 1);
        // Clicking the first row opens its detail view, which callers then read through
        // binding.tvDetail.
        list.binding.rvContent.findViewHolderForAdapterPosition(0).itemView.performClick();
        return list;
    }

    @Test
    public void textOfAPhotoIsTranslatedSavedAndShownInTheHistory() throws Exception {
        open();
        Camera.Size size = camera().getParameters().getPreviewSize();
        // TestImages.frame draws the two lines into a frame of the preview's size, so that
        // recognition has text to find.
        shadowOf(camera()).invokePreviewCallback(TestImages.frame(size.width, size.height, "hello", "thank you"));
        tap(b().ivCameraTakePhoto);
        CameraHistoryActivity list = confirmAndOpenTheRecord();
        // The detail text holds the recognised lines, a blank line, and then the translations line
        // by line; trimming ignores whitespace at the edges.
        assertEquals("hello\nthank you\n\n你好\n谢谢", list.binding.tvDetail.getText().toString().trim());
        assertNotNull(list.binding.ivDetail.getDrawable());
        // Back leaves the detail view, so row 0 is again a list item whose delete icon can be
        // clicked.
        list.onBackPressed();
        list.binding.rvContent.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivDelete).performClick();
        // blockingGet waits for the stored history, which shows that the delete reached storage
        // and not just the list.
        assertTrue(CameraHistoryUtil.loadCameraHistory().blockingGet().isEmpty());

        tap(b().ivCameraHistory);
        // Read without waiting, because the history button starts the activity during the tap
        // itself.
        assertEquals(CameraHistoryActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void galleryPictureIsTranslatedAndLanguagesPicked() throws Exception {
        open();
        tap(b().ivGallery);
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File image = TestImages.photo(new File(mApp.getCacheDir(), "gallery.png"), 300, 200, "hello");
        shadowOf(mMain).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The main activity is paused and resumed, and the looper idled, before the crop panel is
        // expected.
        mMainController.pause().resume();
        idle();
        assertTrue(shown(b().clytCrop));
        assertEquals("hello\n\n你好", confirmAndOpenTheRecord().binding.tvDetail.getText().toString().trim());

        tap(b().tvRightLg);
        Intent languages = nextStarted();
        assertEquals(LanguageSelectActivity.class.getName(), languages.getComponent().getClassName());
        // The language picker's result carries the source and target under these two extra names.
        shadowOf(mMain).receiveResult(languages, Activity.RESULT_OK, new Intent()
                .putExtra("EXTRA_FROM_LANGUAGE", Language.en_US).putExtra("EXTRA_TO_LANGUAGE", Language.kk_KZ));
        idle();
        assertEquals(mApp.getString(Language.kk_KZ.resIdDesc), b().tvRightLg.getText().toString());
        // A target without speech is named with the reason.
        assertEquals(mApp.getString(Language.kk_KZ.resIdDesc) + ". " + mApp.getString(EngError.ERR_TTS_NOT_SUPPORT.errorMsgRes), toast());
        // On this channel the camera is a tab, with no way back.
        assertFalse(shown(b().ivBack));
    }

    @Test
    public void videoChannelOpensTheCameraFromHomeAndGoesBack() {
        // On the free-talk channel the camera is reached from a button on the home tab rather than
        // from its own tab. Back therefore returns to the tab bar and hides the camera container.
        loginDevice(FREE_TALK_DEVICE, "TT-Talk K1");
        openTab(R.id.llytTabBelreRia);
        tap(mMain.findViewById(R.id.ivCameraTrans));
        mFrag = fragment(R.id.fragCameraTrans);
        assertTrue(shown(b().ivBack));
        tap(b().ivBack);
        assertTrue(shown(mMain.findViewById(R.id.llytTabs)));
        assertFalse(shown(mMain.findViewById(R.id.fragCameraTrans)));
    }
}
