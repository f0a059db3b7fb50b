/*
 * A single shared instance drives the back camera through the old Camera API. startBackPreview
 * opens the camera, sizes and rotates the preview to the screen and keeps the newest preview
 * frame. startBackFlash toggles the torch on the open camera, and takeBackPicture turns the kept
 * frame into an upright bitmap. stopBackPreview frees the camera; startBackPreview calls it first
 * and again on any failure. Every method is synchronized on the instance, and the preview callback
 * stores each frame under the same lock, so a picture never pairs one frame's bytes with another
 * frame's size.
 */
package link.zhidou.free.talk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceView;

import java.util.List;

import link.zhidou.zdlibrary.log.IDefaultLogTool;

/**
 * The phone's back camera: presence, live preview into a SurfaceView, torch, and a still taken
 * from the latest preview frame.
 */
@SuppressWarnings("deprecation")
public class CameraUtil implements IDefaultLogTool {
    private static final CameraUtil INSTANCE = new CameraUtil();

    private Camera mCamera;
    /**
     * Clockwise degrees applied to the preview; takeBackPicture rotates the picture by the same
     * angle so it matches what was shown.
     */
    private int mDisplayRotation;
    /**
     * The newest preview frame in the default NV21 format, with mFrameWidth and mFrameHeight as
     * its size; null until the first frame of a preview arrives.
     */
    private byte[] mLastFrame;
    private int mFrameWidth, mFrameHeight;

    public static CameraUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the device has any camera.
     */
    public boolean isDeviceHasCamera() {
        return Camera.getNumberOfCameras() > 0;
    }

    /**
     * Opens the back camera and shows its preview in surfaceView, with the preview size closest
     * to width x height.
     *
     * @param flashOn         whether the torch starts on
     * @param previewCallback also handed every preview frame, may be null
     */
    public synchronized void startBackPreview(Activity activity, int width, int height, boolean flashOn, SurfaceView surfaceView, Camera.PreviewCallback previewCallback) {
        // Any camera already open is released first, so calling this twice never holds two
        // cameras.
        stopBackPreview();
        int backId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backId = i;
                break;
            }
        }
        if (backId < 0 || activity == null) {
            log("startBackPreview no back camera");
            return;
        }
        try {
            mCamera = Camera.open(backId);
            // Maps the display rotation constant, 0 to 3, to degrees; ROTATION_270 is 3, so the
            // mask keeps the index inside the array.
            int degrees = new int[]{0, 90, 180, 270}[activity.getWindowManager().getDefaultDisplay().getRotation() & Surface.ROTATION_270];
            // The back camera's preview turns by the sensor orientation minus the display
            // rotation; e.g. sensor 90 with the display at 0 gives 90, and with the display at 90
            // gives 0.
            mDisplayRotation = (info.orientation - degrees + 360) % 360;
            mCamera.setDisplayOrientation(mDisplayRotation);
            Camera.Parameters params = mCamera.getParameters();
            Camera.Size best = null;
            // At 90 or 270 degrees the preview lies sideways to the sensor, so the requested width
            // and height are swapped before they are matched; e.g. 1080x1920 requested in portrait
            // is matched as 1920x1080.
            boolean portrait = mDisplayRotation % 180 != 0;
            int w = portrait ? height : width, h = portrait ? width : height;
            List<Camera.Size> sizes = params.getSupportedPreviewSizes();
            if (sizes != null) {
                for (Camera.Size s : sizes) {
                    // Picks the size with the smallest sum of width and height differences. Among
                    // equally close sizes the first wins, because only a strictly smaller distance
                    // replaces it.
                    if (best == null || Math.abs(s.width - w) + Math.abs(s.height - h) < Math.abs(best.width - w) + Math.abs(best.height - h)) {
                        best = s;
                    }
                }
            }
            if (best != null) {
                params.setPreviewSize(best.width, best.height);
            }
            mCamera.setParameters(params);
            mCamera.setPreviewDisplay(surfaceView.getHolder());
            // Cleared so that a picture never uses a frame from an earlier preview.
            mLastFrame = null;
            mCamera.setPreviewCallback((data, camera) -> {
                // The preview size is read on every frame so the stored size always matches the
                // stored data.
                Camera.Size size = camera.getParameters().getPreviewSize();
                synchronized (CameraUtil.this) {
                    mLastFrame = data;
                    mFrameWidth = size.width;
                    mFrameHeight = size.height;
                }
                if (previewCallback != null) {
                    previewCallback.onPreviewFrame(data, camera);
                }
            });
            mCamera.startPreview();
            // The torch is set only after the preview starts; startBackFlash takes the lock this
            // method already holds.
            startBackFlash(flashOn);
        } catch (Exception e) {
            log("startBackPreview failed : " + getCause(e));
            // Frees a camera that opened but could not be set up.
            stopBackPreview();
        }
    }

    /**
     * Stops the preview and frees the camera.
     */
    public synchronized void stopBackPreview() {
        if (mCamera != null) {
            try {
                // The callback is removed before stopping so that no frame is delivered after
                // release. release at 711 runs even when stopping throws.
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
            } catch (Exception e) {
                log("stopBackPreview : " + getCause(e));
            }
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Turns the torch of the previewing back camera on or off.
     */
    public synchronized void startBackFlash(boolean on) {
        if (mCamera == null || !isBackCameraHasFlash()) {
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        params.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(params);
    }

    /**
     * Whether the previewing back camera has a torch.
     */
    public synchronized boolean isBackCameraHasFlash() {
        if (mCamera == null) {
            return false;
        }
        List<String> modes = mCamera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /**
     * The latest preview frame as an upright bitmap.
     *
     * @return the picture, or null when no frame has arrived
     */
    public synchronized Bitmap takeBackPicture() {
        // An NV21 frame needs w*h luma bytes plus w*h/2 interleaved chroma bytes, e.g. 460800
        // bytes for 640x480; a shorter frame gives null.
        if (mCamera == null || mLastFrame == null || mLastFrame.length < mFrameWidth * mFrameHeight * 3 / 2) {
            return null;
        }
        int w = mFrameWidth, h = mFrameHeight;
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int lum = mLastFrame[y * w + x] & 0xFF;
                // Each 2x2 block of pixels shares one V,U pair, found in row y/2 of the chroma
                // plane at the even x. E.g. in a 640-wide frame, x=5 and y=3 give uv = 640*h + 640
                // + 4.
                int uv = w * h + (y >> 1) * w + (x & ~1);
                int v = (mLastFrame[uv] & 0xFF) - 128;
                int u = (mLastFrame[uv + 1] & 0xFF) - 128;
                // Converts full-range YUV to RGB with the standard coefficients, clamping each
                // channel to 0..255.
                int r = clamp(lum + 1.402f * v);
                int g = clamp(lum - 0.344f * u - 0.714f * v);
                int b = clamp(lum + 1.772f * u);
                argb[y * w + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap frame = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        if (mDisplayRotation == 0) {
            return frame;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(mDisplayRotation);
        // Rotates by the preview's angle so the picture is upright as it was shown.
        return Bitmap.createBitmap(frame, 0, 0, w, h, matrix, true);
    }

    private static int clamp(float value) {
        // The cast truncates toward zero before the bounds apply, e.g. 255.9 gives 255 and -3.2
        // gives 0.
        return Math.max(0, Math.min(255, (int) value));
    }
}
