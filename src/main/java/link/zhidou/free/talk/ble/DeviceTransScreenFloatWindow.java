/*
 * Shows a draggable floating ball over other apps and, when the ball is tapped rather than
 * dragged, captures the whole screen through a MediaProjection mirrored into an ImageReader. The
 * caller first passes the capture permission result to setData, which binds
 * DeviceMediaProjectionService and builds the projection once it connects; addToWindow then puts
 * the view on screen. A tap switches to the loading panel and cropWindow grabs one frame on a
 * private HandlerThread, trims the status bar, caps the size at 2048 px and saves a PNG for the
 * OnCropFinishedListener. The caller later hands the OCR result to setTransResult, which draws the
 * translated lines over the same screenshot; removeFromWindow tears down the projection and the
 * binding.
 */
package link.zhidou.free.talk.ble;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;

import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.databinding.ViewBelreRiaScreenFloatBinding;
import link.zhidou.free.talk.utils.CameraHistoryUtil;
import link.zhidou.smatch.ScreenUtil;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.Translator;
import link.zhidou.translate.engine.engines.ocr.OcrResult;
import link.zhidou.zdlibrary.log.LogUtils;
import link.zhidou.zdlibrary.reflect.MemberUtils;

public class DeviceTransScreenFloatWindow extends FrameLayout {
    private DeviceMediaProjectionService.DeviceMediaProjectionServiceBinder mBinder;
    private MServiceConnection mServiceConnection;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Placeholder sizes that init replaces with the real display metrics, which include the system
     * bars.
     */
    private int mScreenWidth = 360, mScreenHeight = 720;
    /**
     * mScreenshotBmp keeps the last cropped and possibly downscaled capture so that setTransResult
     * can draw the OCR lines on the exact image that was saved; mScreenshotTransBmp holds that
     * drawn result.
     */
    private Bitmap mScreenshotBmp, mScreenshotTransBmp;
    /**
     * Image-available and MediaProjection callbacks are posted to this thread, so pixel copying,
     * PNG encoding and the onCropFinished call all run off the main thread.
     */
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;
    private OnCropFinishedListener mOnCropFinishedListener;
    private View mVRoot;
    private FrameLayout.LayoutParams mPRoot;

    public DeviceTransScreenFloatWindow(@NonNull Context context) {
        super(context);
        init();
    }

    public interface OnCropFinishedListener{
        void onCropFinished(File fileScreenshot);
    }

    /**
     * Returns at once when already added, so repeated calls never add the view twice.
     */
    public void addToWindow(){
        if(mIsAdded){
            return;
        }
        mIsAdded = true;
        int windowType;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mWp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                windowType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
        // Together with FLAG_NOT_FOCUSABLE this lets touches outside the ball or panel reach the
        // apps underneath, and it keeps the keyboard with those apps.
        mWp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // The move animation is turned off so each updateViewLayout during a drag jumps straight
        // to the finger. Before API 34 this is done by OR-ing the hidden flag into the private
        // field through reflection; if either lookup returns null, the flags stay as they are.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
            mWp.setCanPlayMoveAnimation(false);
        }else{
            Object _privateFlags = MemberUtils.get(mWp, "privateFlags");
            Object _privateFlagNoMoveAnim = MemberUtils.get(mWp, "PRIVATE_FLAG_NO_MOVE_ANIMATION");
            if(_privateFlags != null && _privateFlagNoMoveAnim != null){
                int privateFlags = (int)_privateFlags;
                privateFlags |= (int)_privateFlagNoMoveAnim;
                MemberUtils.set(mWp, "privateFlags", privateFlags);
            }
        }
        mWp.gravity = Gravity.TOP | Gravity.START;
        // This centre position is provisional: showCropCtrl runs relayout, which moves the window
        // to mCropCtrlLocInScreen straight after addView.
        mWp.x = mScreenWidth / 2;
        mWp.y = mScreenHeight / 2;
        mWm.addView(this, mWp);
        showCropCtrl();
    }

    public boolean isAdded(){
        return mIsAdded;
    }

    /**
     * Tears down in order: the view is removed, queued work for the capture thread is dropped, the
     * crop setting is turned off, the virtual display is released before its projection is
     * stopped, and the service is unbound. Returns at once if the view is not added.
     */
    public void removeFromWindow(){
        if(!mIsAdded){
            return;
        }
        mIsAdded = false;
        mWm.removeView(this);
        mWorkHandler.removeCallbacksAndMessages(null);
        DeviceConsts.BelreRiaConsts.setEnableShowCrop(getContext().getApplicationContext(), false,0, null);
        if(mMediaProjection != null){
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
            }
            mMediaProjection.stop();
            mVirtualDisplay = null;
            mMediaProjection = null;
        }
        if(mServiceConnection != null){
            getContext().unbindService(mServiceConnection);
            mServiceConnection = null;
            mBinder = null;
        }
    }

    /**
     * resultCode and data are the result of the screen-capture permission request. The projection
     * is not built here but in onServiceConnected, so a tap made before the service connects finds
     * no projection, and cropWindow removes the window.
     */
    public DeviceTransScreenFloatWindow setData(int resultCode, Intent data){
        getContext().bindService(new Intent(getContext(), DeviceMediaProjectionService.class),
                mServiceConnection = new MServiceConnection(resultCode, data), Context.BIND_AUTO_CREATE
                | Context.BIND_ABOVE_CLIENT
                | Context.BIND_IMPORTANT
        );
        return this;
    }

    public DeviceTransScreenFloatWindow setOnCropFinishedListener(OnCropFinishedListener onCropFinishedListener){
        this.mOnCropFinishedListener = onCropFinishedListener;
        return this;
    }

    /**
     * A null result sends the window back to the plain ball; otherwise the lines are drawn over
     * mScreenshotBmp, the capture that produced the saved file.
     */
    public void setTransResult(OcrResult ocrResult){
        if(ocrResult == null){
            showCropCtrl();
            return;
        }
        showCropTransResult(mScreenshotBmp, ocrResult.langOrig, ocrResult.lineTransResults, ocrResult.linePositions);
    }

    public DeviceTransScreenFloatWindow setConnected(boolean isConnected){
        mIsDeviceConnected = isConnected;
        return this;
    }

    /**
     * Keeps the permission result until the service is bound, then turns it into the
     * MediaProjection that cropWindow uses.
     */
    public class MServiceConnection implements ServiceConnection{
        private int resultCode;
        private Intent data;
        public MServiceConnection(int resultCode, Intent data){
            this.resultCode = resultCode;
            this.data = data;
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBinder = (DeviceMediaProjectionService.DeviceMediaProjectionServiceBinder)service;
            MediaProjectionManager projectionManager = (MediaProjectionManager)MApp.get().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            mMediaProjection = projectionManager.getMediaProjection(resultCode, data);
            // The callback runs on the work thread. onStop clears the projection and display
            // fields, so the next tap finds no projection and removes the window.
            mMediaProjection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    LogUtils.d("MediaProjection.Callback onStop");
                    mMediaProjection = null;
                    mVirtualDisplay = null;
                    DeviceConsts.BelreRiaConsts.setEnableShowCrop(getContext(), false,0, null);
                }
                @Override
                public void onCapturedContentVisibilityChanged(boolean isVisible) {
                    LogUtils.d("MediaProjection.Callback onCapturedContentVisibilityChanged isVisible:" + isVisible);
                }
                @Override
                public void onCapturedContentResize(int width, int height) {
                    LogUtils.d("MediaProjection.Callback onCapturedContentResize "+width+", "+height);
                }
            }, mWorkHandler);
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBinder = null;
            mServiceConnection = null;
            if(mMediaProjection != null){
                if (mVirtualDisplay != null) {
                    mVirtualDisplay.release();
                }
                mMediaProjection.stop();
                mVirtualDisplay = null;
                mMediaProjection = null;
            }
        }
    }

    /**
     * Each call creates a fresh ImageReader at the full real display size, holding at most two
     * images. The first call creates the mirroring virtual display; later calls reuse it by
     * pointing it at the new reader's surface and resizing it.
     */
    final void cropWindow() {
        LogUtils.d("cropWindow");
        if(mMediaProjection == null){
            removeFromWindow();
            return;
        }
        final ImageReader imageReader;
        imageReader = ImageReader.newInstance(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels, PixelFormat.RGBA_8888, 2);
        if(mVirtualDisplay == null){
            mVirtualDisplay = mMediaProjection.createVirtualDisplay("CropWindow", mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels, 1, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    imageReader.getSurface(), null, null);
        }else{
            mVirtualDisplay.setSurface(imageReader.getSurface());
            mVirtualDisplay.resize(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels, 1);
        }
        imageReader.setOnImageAvailableListener(imageReaderTmp -> {
            // The listener unregisters itself on the first frame, so each tap yields exactly one
            // screenshot even though the mirror keeps producing frames.
            imageReader.setOnImageAvailableListener(null, null);
            LogUtils.d("onImageAvailable");
            Image image = imageReader.acquireLatestImage();
            Image.Plane[] planes = image.getPlanes();
            ByteBuffer buffer = planes[0].getBuffer();
            int width = image.getWidth();
            int height = image.getHeight();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // Rows in the buffer can be wider than the image. For example, width 1080, pixelStride
            // 4 and rowStride 4352 give rowPadding 4352 - 4320 = 32, so the bitmap is 1080 + 32/4
            // = 1088 px wide. copyPixelsFromBuffer then lines up row by row.
            int rowPadding = rowStride - pixelStride * width;

            mScreenshotBmp = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
            mScreenshotBmp.copyPixelsFromBuffer(buffer);
            image.close();
            // Cutting mScreenWidth columns from x = 0 drops the padding columns, and starting at y
            // = mStatusBarHeight drops the status bar. This relies on mScreenWidth and the image
            // width both coming from the same real display metrics.
            mScreenshotBmp = Bitmap.createBitmap(mScreenshotBmp, 0, mStatusBarHeight, mScreenWidth, mScreenHeight - mStatusBarHeight);
            int destWidth = mScreenshotBmp.getWidth();
            int destHeight = mScreenshotBmp.getHeight();
            // The longer side is scaled to 2048 with the aspect ratio kept. For example, 1440x2944
            // gives scale 2048/2944 ≈ 0.696 and about 1002x2048. A side of exactly 2048 also
            // passes through, with scale 1.
            if(destWidth >= 2048 || destHeight >= 2048){
                float scale;
                if(destWidth > destHeight){
                    scale = 2048 * 1f / destWidth;
                }else{
                    scale = 2048 * 1f / destHeight;
                }
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                mScreenshotBmp = Bitmap.createBitmap(mScreenshotBmp, 0, 0, destWidth, destHeight, matrix, true);
            }

            LogUtils.d(String.format(Locale.getDefault(), "img[%d, %d], screen[%d, %d], bitmap[%d, %d]", width, height, mScreenWidth, mScreenHeight, mScreenshotBmp.getWidth(), mScreenshotBmp.getHeight()));
            // Every capture overwrites the same file in the external cache directory. The listener
            // is called only after compression succeeds; if an exception is thrown, it is logged
            // and no callback happens.
            File fileScreenshot = new File(getContext().getExternalCacheDir(), "screenshot.png");
            try(FileOutputStream fos = new FileOutputStream(fileScreenshot)) {
                mScreenshotBmp.compress(Bitmap.CompressFormat.PNG, 60, fos);
                if(mOnCropFinishedListener != null){
                    mOnCropFinishedListener.onCropFinished(fileScreenshot);
                }
            }catch (Exception e){
                LogUtils.e(e);
            }
        }, mWorkHandler);
    }

    ViewBelreRiaScreenFloatBinding mBinding;
    /**
     * Sets up the view tree, screen geometry and work thread. The showCropCtrl call here only
     * hides the panels and stops translations, because relayout returns early while the view is
     * not yet added.
     */
    private void init(){
        setFocusable(false);
        Context context = getContext();
        Resources res = context.getResources();
        // The root starts at ball size; relayout later grows it to the full panel when the control
        // is selected.
        mVRoot = LayoutInflater.from(context).inflate(R.layout.view_blt_trans_screen_float, this, false);
        mBinding = ViewBelreRiaScreenFloatBinding.bind(mVRoot);
        int size = res.getDimensionPixelSize(R.dimen.crop_float_crop_ball_size);
        mPRoot = new FrameLayout.LayoutParams(size, size);
        addView(mVRoot, mPRoot);

        mDisplayMetrics = new DisplayMetrics();
        mWm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        mWm.getDefaultDisplay().getRealMetrics(mDisplayMetrics);
        mScreenWidth = mDisplayMetrics.widthPixels;
        mScreenHeight = mDisplayMetrics.heightPixels;
        mStatusBarHeight = ScreenUtil.getStatusBarHeight(context);

        mCropCtrlSize = res.getDimensionPixelSize(R.dimen.crop_float_crop_ball_size);
        mCropCtrlSizeHalf = mCropCtrlSize / 2;
        // The ball starts horizontally centred and vertically in the middle of the area below the
        // status bar. For example, on a 1080x2400 screen with a 63 px status bar and a 150 px
        // ball, it starts at (465, 1168).
        mCropCtrlLocInScreen = new Point(mScreenWidth / 2 - mCropCtrlSizeHalf, (mScreenHeight - mStatusBarHeight) / 2);
        // Range for the ball's top-left corner, so the whole ball stays on screen below the status
        // bar. With the same numbers: left 0, top 63, right 930, bottom 2250.
        mCropCtrlDragArea = new Rect(0, mStatusBarHeight, mScreenWidth - mCropCtrlSize, mScreenHeight - mCropCtrlSize);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mBinding.ivCropCtrl.setOnTouchListener(onTouchListener);
        showCropCtrl();

        // Must exist before any capture, because cropWindow and the projection callback both post
        // to mWorkHandler.
        mWorkThread = new HandlerThread("cropTrans");
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
    }

    /**
     * mWp is built only in addToWindow, which is why relayout returns early until the view has
     * been added.
     */
    WindowManager.LayoutParams mWp;
    WindowManager mWm;
    boolean mIsAdded = false;
    int mStatusBarHeight = 60;
    int mTouchSlop = 10;
    /**
     * Raw screen coordinates of the last touch point used for dragging. They are not updated while
     * a move stays inside the slop, so the first real drag step includes the distance already
     * moved.
     */
    int lastPosX;
    int lastPosY;
    /**
     * Top-left of the ball in full-screen coordinates, status bar included; relayout subtracts
     * mStatusBarHeight when turning it into window or margin positions.
     */
    Point mCropCtrlLocInScreen;
    Rect mCropCtrlDragArea;
    private int mCropCtrlSize = 60;
    int mCropCtrlSizeHalf = 30;
    boolean isBeingDragged = false;
    boolean mIsDeviceConnected;
    /**
     * A press that never leaves the touch slop counts as a tap; anything past it drags the ball.
     * For example, with slop 8 and a down at (100, 200), a move to (105, 203) is consumed without
     * moving the ball, while a move to (110, 200) starts the drag.
     */
    final private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While the control is selected (the expanded panel), touches on it do not drag or
            // crop; lifting the finger goes back to the ball.
            if(mBinding.ivCropCtrl.isSelected()){
                if(event.getAction() == MotionEvent.ACTION_UP){
                    showCropCtrl();
                }
            }else{
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:{
                        lastPosX = (int)rawX;
                        lastPosY = (int)rawY;
                        isBeingDragged = false;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:{
                        if(!isBeingDragged){
                            if(Math.abs(rawX - lastPosX) < mTouchSlop && Math.abs(rawY - lastPosY) < mTouchSlop){
                                return true;
                            }
                            isBeingDragged = true;
                        }
                        int newPosX = (int)rawX;
                        int newPosY = (int)rawY;
                        int offsetX = newPosX - lastPosX;
                        int offsetY = newPosY - lastPosY;
                        // The new corner is clamped into mCropCtrlDragArea on both axes, so the
                        // ball cannot be dragged off screen or under the status bar.
                        int toLocX = mCropCtrlLocInScreen.x + offsetX;
                        int toLocY = mCropCtrlLocInScreen.y + offsetY;
                        if(toLocX < mCropCtrlDragArea.left){
                            toLocX = mCropCtrlDragArea.left;
                        }
                        if(toLocY < mCropCtrlDragArea.top){
                            toLocY = mCropCtrlDragArea.top;
                        }
                        if(toLocX > mCropCtrlDragArea.right){
                            toLocX = mCropCtrlDragArea.right;
                        }
                        if(toLocY > mCropCtrlDragArea.bottom){
                            toLocY = mCropCtrlDragArea.bottom;
                        }
                        mCropCtrlLocInScreen.x = toLocX;
                        mCropCtrlLocInScreen.y = toLocY;
                        relayout();
                        lastPosX = newPosX;
                        lastPosY = newPosY;
                        break;
                    }
                    // A cancelled gesture is handled like a release: if no drag began, it starts a
                    // capture too.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:{
                        if(!isBeingDragged){
                            // 跳转裁剪
                            showCropped();
                            cropWindow();
                        }
                        break;
                    }
                }
            }
            return true;
        }
    };

    /**
     * Window width and height are WRAP_CONTENT, so the window size follows mPRoot. When selected,
     * the window covers the screen below the status bar from (0, 0), and the ball keeps its screen
     * position through its margins.
     */
    private void relayout(){
        if(!mIsAdded){
            return;
        }
        mWp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if(mBinding.ivCropCtrl.isSelected()){
            mPRoot.width = mScreenWidth;
            mPRoot.height = mScreenHeight - mStatusBarHeight;
            mWp.x = 0;
            mWp.y = 0;
            FrameLayout.MarginLayoutParams _pMarginImgBtnCrop = (FrameLayout.MarginLayoutParams) mBinding.ivCropCtrl.getLayoutParams();
            _pMarginImgBtnCrop.leftMargin = mCropCtrlLocInScreen.x;
            _pMarginImgBtnCrop.topMargin = mCropCtrlLocInScreen.y - mStatusBarHeight;
            mBinding.ivCropCtrl.setLayoutParams(_pMarginImgBtnCrop);
        }else{
            // When not selected, the window is ball-sized and follows the ball. If the ball lies
            // outside the drag range, the window is held at the edge and the margin carries the
            // rest. For example, locX 950 with right 930 gives window x 930 and leftMargin 20.
            mPRoot.width = mPRoot.height = mCropCtrlSize;
            int locX = mCropCtrlLocInScreen.x;
            int locY = mCropCtrlLocInScreen.y;
            int windowX, leftMargin, windowY, topMargin;
            if(locX < mCropCtrlDragArea.left){
                windowX = mCropCtrlDragArea.left;
                leftMargin = locX - mCropCtrlDragArea.left;
            }else if(locX > mCropCtrlDragArea.right){
                windowX = mCropCtrlDragArea.right;
                leftMargin = locX - mCropCtrlDragArea.right;
            }else{
                windowX = locX;
                leftMargin = 0;
            }
            if(locY > mCropCtrlDragArea.bottom){
                windowY = mCropCtrlDragArea.bottom - mStatusBarHeight;
                topMargin = locY - mCropCtrlDragArea.bottom;
            }else{
                windowY = locY - mStatusBarHeight;
                topMargin = 0;
            }
            mWp.x = windowX;
            mWp.y = windowY;

            FrameLayout.MarginLayoutParams _pMarginImgBtnCrop = (FrameLayout.MarginLayoutParams) mBinding.ivCropCtrl.getLayoutParams();
            _pMarginImgBtnCrop.leftMargin = leftMargin;
            _pMarginImgBtnCrop.topMargin = topMargin;
            mBinding.ivCropCtrl.setLayoutParams(_pMarginImgBtnCrop);
        }
        mVRoot.setLayoutParams(mPRoot);
        mWm.updateViewLayout(this, mWp);
    }

    /**
     * Returns to the idle ball and stops any running translation, so a result that arrives late
     * after the user dismissed the panel does not start new work.
     */
    final void showCropCtrl(){
        Translator.from(MApp.get()).stopAll();
        mBinding.ivCropCtrl.setSelected(false);
        mBinding.ivCropCtrl.setVisibility(View.VISIBLE);
        mBinding.ivResult.setVisibility(GONE);
        mBinding.vLoading.setVisibility(GONE);
        mBinding.clytCropTransResult.setVisibility(GONE);
        relayout();
    }

    /**
     * Keeps the ball's slot in the layout but hides it, with every panel closed.
     */
    final void showCropping(){
        mBinding.ivCropCtrl.setSelected(false);
        mBinding.ivCropCtrl.setVisibility(View.INVISIBLE);
        mBinding.ivResult.setVisibility(GONE);
        mBinding.vLoading.setVisibility(GONE);
        mBinding.clytCropTransResult.setVisibility(GONE);
        relayout();
    }

    /**
     * Switches to the expanded panel with the loading indicator before the capture starts; the
     * panel stays up until setTransResult or an ACTION_UP on the selected control returns to the
     * ball.
     */
    public void showCropped(){
        mBinding.ivCropCtrl.setSelected(true);
        mBinding.ivCropCtrl.setVisibility(View.VISIBLE);
        mBinding.ivResult.setVisibility(GONE);
        mBinding.vLoading.setVisibility(VISIBLE);
        mBinding.clytCropTransResult.setVisibility(View.VISIBLE);
        relayout();
    }

    /**
     * Any missing or empty input, or a failed drawing, falls back to the idle ball rather than
     * showing an empty panel. The translated lines are drawn at the screenshot's own size, so the
     * positions from OCR map onto the same pixels that were saved.
     */
    private void showCropTransResult(Bitmap bmpScreenshot, Language langBmpScreenshot, List<String> lineTransResults, List<List<Point>> linePositions){
        if(bmpScreenshot == null || lineTransResults == null || linePositions == null || lineTransResults.isEmpty() || linePositions.isEmpty()){
            showCropCtrl();
            return;
        }
        mScreenshotTransBmp = CameraHistoryUtil.drawTransBitmap(bmpScreenshot, langBmpScreenshot, bmpScreenshot.getWidth(), bmpScreenshot.getHeight(), lineTransResults, linePositions, false);
        if(mScreenshotTransBmp == null){
            showCropCtrl();
            return;
        }
        mBinding.ivResult.reset();
        mBinding.ivCropCtrl.setSelected(true);
        mBinding.ivCropCtrl.setVisibility(View.VISIBLE);
        mBinding.ivResult.setImageBitmap(mScreenshotTransBmp);
        mBinding.ivResult.setVisibility(VISIBLE);
        mBinding.vLoading.setVisibility(GONE);
        mBinding.clytCropTransResult.setVisibility(View.VISIBLE);
        relayout();
    }
}
