/*
 * Accessibility service that reads the active window's node tree into flat lists of ScreenNode
 * records (text, screen bounds, and optionally class name and view id), hit-tests those records
 * against a tapped point or a drawn line segment, and takes screenshots that are delivered through
 * a callback. Node queries share one path: get the active window root, read the real display size,
 * walk the tree depth-first while keeping only visible nodes that overlap the screen, then filter
 * or sort the result. The static instance is set when the system connects the service and cleared
 * on destroy, so callers must null-check getInstance() before using it.
 */
package link.zhidou.free.talk.screentranslation;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import link.zhidou.zdlibrary.log.IDefaultLogTool;
import link.zhidou.zdlibrary.log.LogUtils;

public class ScreenTranslationAccessibilityService extends AccessibilityService implements IDefaultLogTool {

    /**
     * Written on connect and cleared on destroy, possibly on a different thread from the readers;
     * volatile makes each write visible to them.
     */
    public static volatile ScreenTranslationAccessibilityService instance;

    /**
     * Sign of the 2D cross product of AB and AP, telling which side of line AB the point lies on.
     * With A(0,0), B(10,0) and P(5,3): 10*3 - 5*0 = 30, so the result is 1. A collinear point
     * gives 0.
     */
    public static int crossSign(float ax, float ay, float bx, float by, float x, float y) {
        float cross = (bx - ax) * (y - ay) - (x - ax) * (by - ay);
        if (cross > 0) return 1;
        if (cross < 0) return -1;
        return 0;
    }

    /**
     * True when the rect is non-empty and overlaps the screen at least partly. For example,
     * Rect(-50,10,20,40) on a 1080x1920 screen passes because its right edge, 20, is greater than
     * 0.
     */
    public static boolean isRectOnScreen(Rect bounds, int screenWidth, int screenHeight) {
        return bounds.width() > 0
                && bounds.height() > 0
                && bounds.right > 0
                && bounds.bottom > 0
                && bounds.left < screenWidth
                && bounds.top < screenHeight;
    }

    /**
     * Proper-crossing test: each segment's endpoints must lie strictly on opposite sides of the
     * other segment's line. A zero sign (touching at an endpoint, or collinear overlap) returns
     * false. For (0,0)-(10,10) against (0,10)-(10,0), the signs are d1=1, d2=-1, d3=-1, d4=1, so
     * the segments cross.
     */
    public static boolean segmentsIntersect(
            float ax,
            float ay,
            float bx,
            float by,
            float cx,
            float cy,
            float dx,
            float dy) {
        int d1 = crossSign(ax, ay, bx, by, cx, cy);
        int d2 = crossSign(ax, ay, bx, by, dx, dy);
        int d3 = crossSign(cx, cy, dx, dy, ax, ay);
        int d4 = crossSign(cx, cy, dx, dy, bx, by);

        return ((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0))
                && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0));
    }

    public static boolean isSegmentTouchingRect(
            int startX,
            int startY,
            int endX,
            int endY,
            Rect bounds) {

        // Rect.contains treats right and bottom as exclusive, so an endpoint lying exactly on
        // those edges falls through to the edge-crossing checks below.
        if (bounds.contains(startX, startY) || bounds.contains(endX, endY)) {
            return true;
        }

        // Checks the top, right, bottom and left edges in turn. Because crossings must be strict,
        // a segment that only grazes a corner or runs along an edge is not counted here.
        if (segmentsIntersect(startX, startY, endX, endY, bounds.left, bounds.top, bounds.right, bounds.top)) {
            return true;
        }
        if (segmentsIntersect(startX, startY, endX, endY, bounds.right, bounds.top, bounds.right, bounds.bottom)) {
            return true;
        }
        if (segmentsIntersect(startX, startY, endX, endY, bounds.left, bounds.bottom, bounds.right, bounds.bottom)) {
            return true;
        }
        if (segmentsIntersect(startX, startY, endX, endY, bounds.left, bounds.top, bounds.left, bounds.bottom)) {
            return true;
        }

        return false;
    }

    public static ScreenTranslationAccessibilityService getInstance() {
        return instance;
    }

    /**
     * 判断本服务是否已在系统设置的「无障碍」里开启。
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        try {
            // getInt without a default throws when the setting is absent; the catch below turns
            // that into false.
            int enabled = Settings.Secure.getInt(
                    context.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED
            );
            if (enabled != 1) {
                return false;
            }

            // The setting holds the enabled components as "package/class" entries; the check below
            // is a plain substring match against this service's component name.
            String enabledServices = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
            );
            if (TextUtils.isEmpty(enabledServices)) {
                return false;
            }

            return enabledServices.contains(context.getPackageName() + "/"
                    + ScreenTranslationAccessibilityService.class.getName());
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        // Published before the service info is set, so the instance is already visible when the
        // controller is notified at the end.
        instance = this;
        try {
            AccessibilityServiceInfo info = new AccessibilityServiceInfo();
            // setServiceInfo replaces the configuration declared in the manifest. View ids are
            // requested so that collectNodes can read getViewIdResourceName, and interactive
            // windows are requested for window access.
            info.flags = AccessibilityServiceInfo.DEFAULT
                    | AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS
                    | AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS;
            info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;
            info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
            info.notificationTimeout = 100;
            setServiceInfo(info);
        } catch (Exception e) {
            LogUtils.e(e);
        }
        // Runs even when setServiceInfo fails, because that failure is only logged.
        ScreenTranslationController.getInstance().onAccessibilityServiceReady();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public String getLogTag() {
        return "AccessibilityService";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this point getInstance() returns null, so callers holding the old reference must
        // not assume the service is still running.
        instance = null;
    }

    /**
     * Returns only labelled nodes, in pre-order (each parent before its children, children in
     * index order). The list is empty when there is no active window root.
     */
    public List<ScreenNode> getAllTexts() {
        List<ScreenNode> itemList = new ArrayList<>();
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) {
            LogUtils.w(getLogTag(), "getAllTexts root==null");
            return itemList;
        }
        int[] screenSize = getScreenSize();
        collectTextNodes(root, itemList, screenSize[0], screenSize[1]);
        LogUtils.d(getLogTag(), "getAllTexts screen=(" + screenSize[0] + "x" + screenSize[1] + ") count=" + itemList.size());
        return itemList;
    }

    /**
     * Like getAllTexts, but also keeps unlabelled nodes, which get an empty label and carry their
     * class name and view id.
     */
    public List<ScreenNode> getAllNodes() {
        List<ScreenNode> itemList = new ArrayList<>();
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) {
            LogUtils.w(getLogTag(), "getAllNodes root==null");
            return itemList;
        }
        int[] screenSize = getScreenSize();
        collectNodes(root, itemList, screenSize[0], screenSize[1]);
        LogUtils.d(getLogTag(), "getAllNodes screen=(" + screenSize[0] + "x" + screenSize[1] + ") count=" + itemList.size());
        return itemList;
    }

    /**
     * 根据坐标找到最靠近的文本控件。
     * 1. 优先返回包含该点的最小控件。
     * 2. 若该点不在任何控件内，返回中心距该点最近的控件。
     */
    public ScreenNode findNodeNear(int x, int y) {
        LogUtils.d(getLogTag(), "findNodeNear xy=(" + x + "," + y + ")");
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) {
            LogUtils.w(getLogTag(), "findNodeNear root==null");
            return null;
        }
        int[] screenSize = getScreenSize();
        List<ScreenNode> itemList = new ArrayList<>();
        collectTextNodes(root, itemList, screenSize[0], screenSize[1]);

        ScreenNode containNode = null;
        int containNodeArea = Integer.MAX_VALUE;
        for (ScreenNode item : itemList) {
            if (!item.bounds.contains(x, y)) {
                continue;
            }
            int area = item.bounds.width() * item.bounds.height();
            // Using <= means that when two nodes have equal area, the later one in pre-order wins.
            // A child with the same bounds as its parent is therefore chosen over the parent.
            if (area <= containNodeArea) {
                containNodeArea = area;
                containNode = item;
            }
        }

        if (containNode != null) {
            LogUtils.d(getLogTag(), "findNodeNear hit contains xy rect=" + containNode.bounds + " text=" + containNode.text);
            return containNode;
        }

        LogUtils.d(getLogTag(), "findNodeNear no node contains xy, fallback to nearest. candidates=" + itemList.size());
        ScreenNode bestNode = null;
        int bestDistance = Integer.MAX_VALUE;
        for (ScreenNode item : itemList) {
            int cx = item.bounds.centerX();
            int cy = item.bounds.centerY();
            int dx = cx - x;
            int dy = cy - y;
            // Squared distance from the point to the rect's center, which avoids a square root.
            // For a center at (50,25) and a tap at (80,65): 30*30 + 40*40 = 2500. Strict < keeps
            // the earlier node when two distances tie.
            int distance = dx * dx + dy * dy;
            if (distance < bestDistance) {
                bestDistance = distance;
                bestNode = item;
            }
        }
        if (bestNode != null) {
            LogUtils.d(getLogTag(), "findNodeNear nearest rect=" + bestNode.bounds + " dist=" + bestDistance + " text=" + bestNode.text);
        } else {
            LogUtils.w(getLogTag(), "findNodeNear no node at all");
        }
        // Null only when the window has no on-screen labelled nodes at all.
        return bestNode;
    }

    /**
     * Returns labelled nodes that the stroke from start to end touches, ordered along the
     * direction of the stroke. When start equals end, only nodes that contain that point match.
     */
    public List<ScreenNode> findNodesByLine(int startX, int startY, int endX, int endY) {
        LogUtils.d(getLogTag(), "findNodesByLine line=(" + startX + "," + startY + ")->(" + endX + "," + endY + ")");
        List<ScreenNode> itemList = new ArrayList<>();
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) {
            LogUtils.w(getLogTag(), "findNodesByLine root==null");
            return itemList;
        }
        int[] screenSize = getScreenSize();
        List<ScreenNode> candidates = new ArrayList<>();
        collectTextNodes(root, candidates, screenSize[0], screenSize[1]);
        for (ScreenNode item : candidates) {
            if (isSegmentTouchingRect(startX, startY, endX, endY, item.bounds)) {
                itemList.add(item);
            }
        }

        float dx = endX - startX;
        float dy = endY - startY;
        // Squared length of the stroke, used to normalize projections to the 0..1 range across the
        // stroke.
        float denominator = dx * dx + dy * dy;
        Collections.sort(itemList, (a, b) -> {
            // 按控件中心在“从起点到终点”方向上的投影排序。
            double projectionA = (a.bounds.centerX() - startX) * dx
                    + (a.bounds.centerY() - startY) * dy;
            double projectionB = (b.bounds.centerX() - startX) * dx
                    + (b.bounds.centerY() - startY) * dy;
            // Dividing by a positive denominator does not change the order. For a stroke from
            // (0,0) to (100,0), centers at (80,5) and (30,5) project to 0.8 and 0.3, so the node
            // at 30 comes first. A zero-length stroke leaves every projection at 0, and the stable
            // sort keeps pre-order.
            if (denominator > 0) {
                projectionA /= denominator;
                projectionB /= denominator;
            }
            return Double.compare(projectionA, projectionB);
        });
        LogUtils.d(getLogTag(), "findNodesByLine candidates=" + candidates.size() + " hit=" + itemList.size());
        return itemList;
    }

    public final void collectTextNodes(@Nullable AccessibilityNodeInfo node, List<ScreenNode> itemList, int screenWidth, int screenHeight) {
        if (node == null) {
            return;
        }
        // An invisible node is skipped, but its children are still visited below.
        if (node.isVisibleToUser()) {
            CharSequence text = node.getText();
            CharSequence contentDescription = node.getContentDescription();
            boolean hasTextLabel = !TextUtils.isEmpty(text) || !TextUtils.isEmpty(contentDescription);
            if (hasTextLabel) {
                Rect rect = new Rect();
                node.getBoundsInScreen(rect);
                if (isRectOnScreen(rect, screenWidth, screenHeight)) {
                    // Text takes priority over content description when both are present.
                    String label = !TextUtils.isEmpty(text)
                            ? text.toString()
                            : contentDescription.toString();
                    // A new Rect is created for each node because ScreenNode keeps the reference
                    // rather than a copy.
                    itemList.add(new ScreenNode(label, rect));
                }
            }
        }
        int childCount = node.getChildCount();
        for (int i = 0; i < childCount; i++) {
            collectTextNodes(node.getChild(i), itemList, screenWidth, screenHeight);
        }
    }

    // 采集所有可见控件（不仅仅是文本控件）
    public final void collectNodes(@Nullable AccessibilityNodeInfo node, List<ScreenNode> itemList, int screenWidth, int screenHeight) {
        if (node == null) {
            return;
        }
        if (node.isVisibleToUser()) {
            Rect rect = new Rect();
            node.getBoundsInScreen(rect);
            // Unlike collectTextNodes, nodes are kept here whether or not they have a label.
            if (isRectOnScreen(rect, screenWidth, screenHeight)) {
                CharSequence text = node.getText();
                CharSequence contentDescription = node.getContentDescription();
                CharSequence className = node.getClassName();
                CharSequence viewId = node.getViewIdResourceName();
                String label = "";
                if (!TextUtils.isEmpty(text)) {
                    label = text.toString();
                } else if (!TextUtils.isEmpty(contentDescription)) {
                    label = contentDescription.toString();
                }
                String classStr = className != null ? className.toString() : null;
                String idStr = viewId != null ? viewId.toString() : null;
                itemList.add(new ScreenNode(label, rect, classStr, idStr));
            }
        }
        int childCount = node.getChildCount();
        for (int i = 0; i < childCount; i++) {
            collectNodes(node.getChild(i), itemList, screenWidth, screenHeight);
        }
    }

    /**
     * 截屏（需要 API 30+），结果通过回调返回，失败时回调 null。
     */
    public void takeScreenshot(@Nullable ScreenshotCallback callback) {
        int sdk = Build.VERSION.SDK_INT;
        // R is API 30, the first level where AccessibilityService.takeScreenshot exists.
        if (sdk >= Build.VERSION_CODES.R) {
            // Only logged; the capture is still attempted.
            if (!isAccessibilityServiceEnabled(this)) {
                LogUtils.w(getLogTag(), "takeScreenshot service not enabled in settings");
            }
            LogUtils.d(getLogTag(), "takeScreenshot start api=" + sdk);
            try {
                // The exception path catches synchronous failures when the request is made; later
                // failures arrive through onFailure instead.
                captureScreenshot(callback);
            } catch (Exception e) {
                LogUtils.e(getLogTag(), "takeScreenshot failed", e);
                if (callback != null) {
                    callback.onResult(null);
                }
            }
            // Every path in this method calls a non-null callback exactly once, with null on
            // failure.
            return;
        }

        LogUtils.w(getLogTag(), "takeScreenshot needs API30+, current=" + sdk);
        if (callback != null) {
            callback.onResult(null);
        }
    }

    @RequiresApi(Build.VERSION_CODES.R)
    public final void captureScreenshot(@Nullable ScreenshotCallback callback) {
        // The main executor makes both callbacks, and therefore onResult, run on the main thread.
        takeScreenshot(Display.DEFAULT_DISPLAY, getMainExecutor(), new TakeScreenshotCallback() {
            @Override
            public void onSuccess(@NonNull ScreenshotResult screenshot) {
                Bitmap bitmap = null;
                Bitmap hardwareBitmap = null;
                HardwareBuffer buffer = screenshot.getHardwareBuffer();
                try {
                    // The hardware-backed bitmap is copied into an immutable ARGB_8888 software
                    // bitmap so the caller can read its pixels. The finally block releases the
                    // hardware bitmap and closes the buffer whether or not the copy succeeds.
                    hardwareBitmap = Bitmap.wrapHardwareBuffer(buffer, screenshot.getColorSpace());
                    if (hardwareBitmap != null) {
                        bitmap = hardwareBitmap.copy(Bitmap.Config.ARGB_8888, false);
                    }
                } catch (Exception e) {
                    LogUtils.e(getLogTag(), "wrap/copy bitmap failed", e);
                } finally {
                    if (hardwareBitmap != null) {
                        hardwareBitmap.recycle();
                    }
                    if (buffer != null) {
                        buffer.close();
                    }
                }
                // When wrapping or copying fails, bitmap is still null here and null is delivered.
                LogUtils.d(getLogTag(), "takeScreenshot onSuccess bitmap=" + (bitmap == null ? "null" : bitmap.getWidth() + "x" + bitmap.getHeight()));
                if (callback != null) {
                    callback.onResult(bitmap);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                LogUtils.w(getLogTag(), "takeScreenshot onFailure code=" + errorCode + " (1=MISSING_CAPABILITIES, 3=TIMEOUT, etc.)");
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * Returns {width, height} in pixels for the full display from getRealMetrics. If the
     * WindowManager is missing or throws, it returns {0, 0}; isRectOnScreen then rejects every
     * rect except those with negative left and top.
     */
    public final int[] getScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            if (wm != null) {
                wm.getDefaultDisplay().getRealMetrics(metrics);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Receives the software screenshot, or null when the API level is too low, the request throws,
     * or the capture fails.
     */
    public interface ScreenshotCallback {
        void onResult(@Nullable Bitmap bitmap);
    }

    /**
     * One collected node. Bounds are in screen pixels, and className and viewId are null when the
     * record was built by the two-argument constructor.
     */
    public static class ScreenNode {
        public final String text;
        public final Rect bounds;
        public final String className;
        public final String viewId;

        public ScreenNode(String text, Rect bounds) {
            this(text, bounds, null, null);
        }

        public ScreenNode(String text, Rect bounds, String className, String viewId) {
            this.text = text;
            this.bounds = bounds;
            this.className = className;
            this.viewId = viewId;
        }
    }
}
