/*
 * Draws translated text over camera images and stores and reloads camera translation history. Both
 * draw methods take one text line and one corner list per block and lay the text out with
 * BlockCalculateResult.calculate. The plain variant dims or patches the picture. The erase variant
 * uses OpenCV to inpaint the original text, then picks per-block patch and text colours with
 * k-means. For tall, narrow blocks, both switch to the corner order from normalizePoints.
 * saveHistory and loadCameraHistory tie three files together through a file-name prefix formatted
 * from the timestamp by the shared sdf.
 */
package link.zhidou.free.talk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Environment;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.core.graphics.ColorUtils;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import link.zhidou.free.talk.base.MApp;
import link.zhidou.smatch.ScreenUtil;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.bean.BaseBean;
import link.zhidou.zdlibrary.file.FileUtils;
import link.zhidou.zdlibrary.log.IDefaultLogTool;
import link.zhidou.zdlibrary.log.LogUtils;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.core.TermCriteria;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

public class CameraHistoryUtil implements IDefaultLogTool {
    /**
     * These tails are appended to the timestamp prefix. The three files of one entry differ only
     * in their tail. loadCameraHistory finds entries by the original-image tail alone.
     */
    private static final String CAMERA_ORIG_IMG_TAIL = "-o.jpeg";
    private static final String CAMERA_TRANS_IMG_TAIL = "-t.jpeg";
    private static final String CAMERA_TRANS_TXT_TAIL = "-t.txt";
    /**
     * Format and parse share this pattern, so it must stay as it is for saved names to be read
     * back. It keeps only whole seconds, so two saves within the same second map to the same three
     * files.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());

    /**
     * When true, both draw methods also draw outlines and line guides. drawTransBitmapEraseOrig
     * then also writes each warped block and its inpainted copy as PNGs under Pictures/test.
     */
    private static boolean debugDraw = false;

    /**
     * Shrinks the size one unit at a time from two thirds of heightP until the text fits widthP or
     * the size reaches minSize. Example: heightP 60 starts at 40. If the text is still too wide at
     * 16 with minSize 15, the loop ends at 15 and returns 15 even though it overflows.
     */
    private static int calculateTextSize(int widthP, int heightP, String text, int minSize) {
        Paint paint = new TextPaint();
        // If this start is already at or below minSize, the loop never runs and the start is
        // returned. Example: heightP 15 gives 10, which is below minSize 15.
        int textSize = (int) (heightP * 2.f / 3);
        while (textSize > minSize) {
            paint.setTextSize(textSize);
            if (paint.measureText(text) > widthP) {
                textSize--;
            } else {
                break;
            }
        }
        return textSize;
    }

    /**
     * Draws each text line inside its corner block and returns a new bitmap; the input bitmap is
     * never drawn on. Only pairs up to the shorter of lines and linesPos are drawn. Blocks with
     * fewer than four points are skipped.
     */
    public static Bitmap drawTransBitmap(Bitmap bitmap, Language lang, int width, int height, List<String> lines, List<List<Point>> linesPos, boolean clearPre) {
        // With a source bitmap, width and height are ignored and the copy keeps the source size.
        // Without one, a transparent width×height bitmap is used.
        Bitmap resBitmap = bitmap == null ? Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(resBitmap);
        // The two modes are exclusive. clearPre false darkens the whole picture once. clearPre
        // true leaves the picture and darkens only each block with a rounded patch.
        if (!clearPre) {
            canvas.drawColor(Color.parseColor("#AA000000"));
        }
        Paint paint = new TextPaint();
        paint.setColor(Color.WHITE);

        Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathPaint.setStyle(Paint.Style.FILL);
        pathPaint.setColor(Color.parseColor("#BB000000"));
        pathPaint.setPathEffect(new CornerPathEffect(6));

        // Stopping at the shorter list keeps lines.get(i) and linesPos.get(i) in bounds when the
        // sizes differ.
        for (int i = 0; i < Math.min(lines.size(), linesPos.size()); i++) {
            List<Point> pos = linesPos.get(i);
            if (pos != null && pos.size() >= 4) {
                Point p0 = pos.get(0);
                Point p1 = pos.get(1);
                Point p2 = pos.get(2);
                Point p3 = pos.get(3);
                // For languages whose enum name starts with "ar", the corners are rotated by two.
                // calculate then runs each text path from the old p2 toward p3, the opposite edge,
                // instead of from p0 toward p1.
                if (lang.name().startsWith("ar")) {
                    pos = new ArrayList<>(Arrays.asList(
                            p2, p3, p0, p1
                    ));
                    p0 = pos.get(0);
                    p1 = pos.get(1);
                    p2 = pos.get(2);
                    p3 = pos.get(3);
                }

                if (clearPre) {
                    Path path = new Path();
                    path.moveTo(p0.x, p0.y);
                    path.lineTo(p1.x, p1.y);
                    path.lineTo(p2.x, p2.y);
                    path.lineTo(p3.x, p3.y);
                    path.close();
                    canvas.drawPath(path, pathPaint);
                }

                // The last argument, 10, is used by calculate as the smallest text size its search
                // will try.
                BlockCalculateResult result = BlockCalculateResult.calculate(p0, p1, p2, p3, lines.get(i), 10);
                // Aspect of the block: height over width. Example: a block 40 wide and 200 tall
                // gives 5.0.
                float oriScale = result.areaHeight * 1f / result.areaWidth;
                if (oriScale > 2.0f) {
                    int lineNumLen = lines.get(i).length();
                    // Integer division. With the 40×200 block and the 5-character text "hello"
                    // wrapped into 5 lines, 5/5 = 1 ≤ 5, so the block is laid out again.
                    // normalizePoints may turn the text to run along the long side.
                    if (lineNumLen / result.lineCount <= result.lineCount || result.lineCount <= oriScale) {
                        // pos here may already be the rotated list, and normalizePoints orders the
                        // corners again from their coordinates alone.
                        List<Point> ps = normalizePoints(pos);
                        p0 = ps.get(0);
                        p1 = ps.get(1);
                        p2 = ps.get(2);
                        p3 = ps.get(3);
                        result = BlockCalculateResult.calculate(p0, p1, p2, p3, lines.get(i), 10);
                    }
                }

                Paint p = new Paint();
                if (debugDraw) {
                    p.setStyle(Paint.Style.STROKE);
                    p.setStrokeWidth(3.0f);
                    p.setColor(Color.RED);
                    // Debug box only: an axis-aligned rectangle from p0 to (p1.x, p2.y), not the
                    // real quad.
                    canvas.drawRect(p0.x, p0.y, p1.x, p2.y, p);
                }

                paint.setTextSize(result.textSize);
                // paths and lines have the same length, one entry per wrapped line. Each line is
                // drawn along its own straight path.
                for (int j = 0; j < result.paths.length; j++) {
                    if (debugDraw) {
                        canvas.drawLine(result.pathsStart[j].x, result.pathsStart[j].y, result.pathsEnd[j].x, result.pathsEnd[j].y, p);
                    }
                    canvas.drawTextOnPath(result.lines[j], result.paths[j], 0, 0, paint);
                }

            }
        }
        return resBitmap;
    }

    /**
     * Erases the original text from the photo and draws the translations in colours sampled from
     * each block. Only bitmap's pixels are used for the size; width and height are not read.
     * Steps: fill a mask with all blocks, widen it, inpaint, then sample colours per block.
     * Finally it draws patches and text on the inpainted image.
     */
    public static Bitmap drawTransBitmapEraseOrig(Bitmap bitmap, Language lang, int width, int height, List<String> lines, List<List<Point>> linesPos) {
        // 转换为OpenCV Mat
        nu.pattern.OpenCV.loadLocally();
        // The native OpenCV library is loaded just above, before the first Mat is created.
        Mat src = new Mat();
        Utils.bitmapToMat(bitmap, src);

        // 转为RGB（去掉透明通道）
        Mat gray = new Mat();
        // The Mat named gray holds three colour channels, not a grayscale image. inpaint and the
        // colour sampling below both read it.
        Imgproc.cvtColor(src, gray, Imgproc.COLOR_RGBA2RGB);

        // 创建空掩码图像
        Mat mask = new Mat(gray.size(), CvType.CV_8UC1, new Scalar(0));

        // ===============================================
        // 掩码绘制逻辑
        for (int i = 0; i < Math.min(lines.size(), linesPos.size()); i++) {
            List<Point> pos = linesPos.get(i);
            if (pos != null && pos.size() >= 4) {
                org.opencv.core.Point p0 = new org.opencv.core.Point(pos.get(0).x, pos.get(0).y);
                org.opencv.core.Point p1 = new org.opencv.core.Point(pos.get(1).x, pos.get(1).y);
                org.opencv.core.Point p2 = new org.opencv.core.Point(pos.get(2).x, pos.get(2).y);
                org.opencv.core.Point p3 = new org.opencv.core.Point(pos.get(3).x, pos.get(3).y);
                MatOfPoint corners = new MatOfPoint(p0, p1, p2, p3);
                List<MatOfPoint> polyList = new ArrayList<>();
                polyList.add(corners);
                // Every valid block is filled with 255 in the one shared mask, so all text areas
                // are inpainted in a single pass.
                Imgproc.fillPoly(mask, polyList, new Scalar(255));
            }
        }
        // ===============================================

        // ==================膨胀处理==================
        // 膨胀：扩展掩码，防止漏掉字的边缘
        Mat structElement = Imgproc.getStructuringElement(Imgproc.MORPH_RECT,
                new Size(6, 6));
        // The 6×6 rectangle grows the mask by a few pixels on each side, in place.
        Imgproc.dilate(mask, mask, structElement);
        // ==================膨胀处理==================

        // 填补背景（区域+掩码）
        Mat dstBg = new Mat();
        // Telea inpainting with radius 3 rebuilds masked pixels from their surroundings. dstBg is
        // both the output base and the background sample for colour picking.
        Photo.inpaint(gray, mask, dstBg, 3, Photo.INPAINT_TELEA);

        // 处理字幕（区域+掩码）
        List<Integer> textColors = new ArrayList<>();
        // textColors and fgs get exactly one entry per index i, including for invalid blocks. The
        // drawing loop reads them with get(i).
        List<Integer> fgs = new ArrayList<>();
        // Same index range as the mask loop, so colours line up with the blocks drawn later.
        for (int i = 0; i < Math.min(lines.size(), linesPos.size()); i++) {
            List<Point> pos = linesPos.get(i);
            if (pos != null && pos.size() >= 4) {
                // The warped size uses the longer of each pair of opposite edges. Example: corners
                // (10,10), (110,20), (108,50), (8,40) give widths 100.5 and 100.5 and heights
                // 30.07 and 30.07. The result is about 100×30.
                double w1 = Math.sqrt(Math.pow(pos.get(1).x - pos.get(0).x, 2) + Math.pow(pos.get(1).y - pos.get(0).y, 2));
                double w2 = Math.sqrt(Math.pow(pos.get(2).x - pos.get(3).x, 2) + Math.pow(pos.get(2).y - pos.get(3).y, 2));
                double maxW = Math.max(w1, w2);
                double h1 = Math.sqrt(Math.pow(pos.get(3).x - pos.get(0).x, 2) + Math.pow(pos.get(3).y - pos.get(0).y, 2));
                double h2 = Math.sqrt(Math.pow(pos.get(2).x - pos.get(1).x, 2) + Math.pow(pos.get(2).y - pos.get(1).y, 2));
                double maxH = Math.max(h1, h2);
                // Corners are mapped in order onto top-left, top-right, bottom-right and
                // bottom-left of the target. This assumes the list is in that order around the
                // block.
                MatOfPoint2f src2d = new MatOfPoint2f(
                        new org.opencv.core.Point(pos.get(0).x, pos.get(0).y),
                        new org.opencv.core.Point(pos.get(1).x, pos.get(1).y),
                        new org.opencv.core.Point(pos.get(2).x, pos.get(2).y),
                        new org.opencv.core.Point(pos.get(3).x, pos.get(3).y)
                );
                MatOfPoint2f dst2d = new MatOfPoint2f(
                        new org.opencv.core.Point(0, 0),
                        new org.opencv.core.Point(maxW, 0),
                        new org.opencv.core.Point(maxW, maxH),
                        new org.opencv.core.Point(0, maxH)
                );
                {
                    // One transform straightens the same block from both the original image and
                    // the inpainted image.
                    Mat trans = Imgproc.getPerspectiveTransform(src2d, dst2d);
                    Mat dstRgb = new Mat();
                    Mat dstRgbBg = new Mat();
                    // dstRgb holds the original text pixels of the block; dstRgbBg holds the same
                    // area after the text was erased.
                    Imgproc.warpPerspective(gray, dstRgb, trans, new Size(maxW, maxH));
                    Imgproc.warpPerspective(dstBg, dstRgbBg, trans, new Size(maxW, maxH));
                    if (debugDraw) {
                        Bitmap textBitmap = Bitmap.createBitmap(dstRgb.cols(), dstRgb.rows(), Bitmap.Config.ARGB_8888);
                        Bitmap textBgBitmap = Bitmap.createBitmap(dstRgbBg.cols(), dstRgbBg.rows(), Bitmap.Config.ARGB_8888);
                        Utils.matToBitmap(dstRgb, textBitmap);
                        Utils.matToBitmap(dstRgbBg, textBgBitmap);
                        try {
                            File imageFile = new File(MApp.get().getExternalFilesDir(null), "Pictures/test/text" + i + ".png");
                            File imageFileBg = new File(MApp.get().getExternalFilesDir(null), "Pictures/test/text" + i + "-bg.png");
                            imageFile.getParentFile().mkdirs();
                            textBitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(imageFile));
                            textBgBitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(imageFileBg));
                        } catch (FileNotFoundException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    // 将图像转换为一维数组
                    Mat data = dstRgb.reshape(1, dstRgb.rows() * dstRgb.cols());
                    // reshape makes one row per pixel with three channel columns. kmeans needs
                    // float data, hence the in-place conversion.
                    data.convertTo(data, CvType.CV_32F);

                    // 执行K-means聚类，这里可以改成 2或3，把文字或勾边单独提取出来
                    Mat dataFg = dstRgbBg.reshape(1, dstRgbBg.rows() * dstRgbBg.cols());
                    // Same layout for the inpainted block, which is clustered separately.
                    dataFg.convertTo(dataFg, CvType.CV_32F);

                    // Both crops are split into three colour groups. Each group's center is a mean
                    // RGB value.
                    int clusterCount = 3; // 设定聚类数为3
                    Mat labels = new Mat();
                    Mat centers = new Mat();
                    // Each run stops after 10 iterations or when centers move less than 1.0.
                    // kmeans makes 3 attempts with k-means++ seeding and keeps the best.
                    TermCriteria criteria = new TermCriteria(TermCriteria.EPS + TermCriteria.COUNT, 10, 1.0);
                    Core.kmeans(data, clusterCount, labels, criteria, 3, Core.KMEANS_PP_CENTERS, centers);
                    Mat labelsFg = new Mat();
                    Mat centersFg = new Mat();
                    // The inpainted crop is clustered to find the block's main background colour.
                    Core.kmeans(dataFg, clusterCount, labelsFg, criteria, 3, Core.KMEANS_PP_CENTERS, centersFg);

                    // 计算每个类别的像素数量
                    int[] clusterCounts = new int[clusterCount];
                    // Gives the pixel count per label of the original crop.
                    for (int j = 0; j < labels.rows(); j++) {
                        int label = (int) labels.get(j, 0)[0];
                        clusterCounts[label]++;
                    }
                    int[] clusterCountsFg = new int[clusterCount];
                    // Gives the pixel count per label of the inpainted crop; only these counts
                    // decide the dominant cluster.
                    for (int j = 0; j < labelsFg.rows(); j++) {
                        int label = (int) labelsFg.get(j, 0)[0];
                        clusterCountsFg[label]++;
                    }

                    // 找到占据最多像素的类别
                    int dominantCluster = 0;
                    // Ties keep the lower index because the comparison is strict.
                    for (int j = 1; j < clusterCount; j++) {
                        if (clusterCountsFg[j] > clusterCountsFg[dominantCluster]) {
                            dominantCluster = j;
                        }
                    }
                    // fgCenters holds the RGB of the most common colour in the erased block. The
                    // code treats it as the background colour.
                    double[] fgCenters = new double[]{
                            centersFg.get(dominantCluster, 0)[0],
                            centersFg.get(dominantCluster, 1)[0],
                            centersFg.get(dominantCluster, 2)[0]
                    };
                    // Center values are truncated to int before building an opaque colour.
                    int fgColor = Color.rgb((int) fgCenters[0], (int) fgCenters[1], (int) fgCenters[2]);

                    // 尝试找到与占据最多像素类别对比度最高的颜色
                    int bestColor = fgColor; // 默认使用占据最多像素的颜色
                    // Contrast ratios from ColorUtils are never below 1 for opaque colours. So the
                    // first center examined always replaces bestColor.
                    double maxContrast = 0.0;
                    
                    // All three centers of the original crop are visited. The offset from
                    // dominantCluster only decides which center wins a tie.
                    for (int j = 0; j < clusterCount; j++) {
                        // 找到与dominantCluster差距最大的颜色
                        int clusterIndex = (dominantCluster + j + 1) % clusterCount;
                        
                        double[] clusterCenter = new double[]{
                                centers.get(clusterIndex, 0)[0],
                                centers.get(clusterIndex, 1)[0],
                                centers.get(clusterIndex, 2)[0]
                        };
                        // Candidate text colour taken from the original pixels, which include the
                        // old text strokes.
                        int clusterColor = Color.rgb((int) clusterCenter[0], (int) clusterCenter[1], (int) clusterCenter[2]);
                        
                        // 计算与背景颜色的对比度
                        double contrast = ColorUtils.calculateContrast(clusterColor, fgColor);
                        
                        // 更新最大对比度和最匹配的颜色
                        if (contrast > maxContrast) {
                            // The strict comparison keeps the earlier center on equal contrast.
                            maxContrast = contrast;
                            bestColor = clusterColor;
                        }
                    }

                    // 确保找到的最佳对比色具有足够的对比度
                    if (maxContrast < 4.5) {
                        // Used only to pick a direction: darken if black contrasts better with the
                        // background, lighten otherwise.
                        double contrastWithBlack = ColorUtils.calculateContrast(Color.BLACK, fgColor);
                        double contrastWithWhite = ColorUtils.calculateContrast(Color.WHITE, fgColor);
                        {
                            float[] hsv = new float[3];
                            // The array named hsv actually holds HSL values, so index 2 is
                            // lightness.
                            ColorUtils.colorToHSL(bestColor, hsv);
                            // Example: lightness 0.5 becomes 0.4 when darkening. It becomes 0.6
                            // when lightening, capped at 1.
                            if (contrastWithBlack > contrastWithWhite) {
                                hsv[2] = hsv[2] * 0.8f;
                            } else {
                                hsv[2] = Math.min(1f, hsv[2] * 1.2f);
                            }
                            int newColor = ColorUtils.HSLToColor(hsv);
                            // The adjusted colour is kept only if it raises contrast against the
                            // background. Otherwise the best cluster colour stays.
                            if (ColorUtils.calculateContrast(newColor, fgColor) > maxContrast) {
                                bestColor = newColor;
                            }
                        }
                    }

                    // One text colour per valid block, in block order.
                    textColors.add(bestColor);

                    // Patch colour: the background colour with alpha 160 of 255, so some of the
                    // inpainted image shows through.
                    fgs.add(Color.argb(160, (int) fgCenters[0], (int) fgCenters[1], (int) fgCenters[2]));

                    // Each block allocates several native Mats, so they are freed before the next
                    // iteration.
                    trans.release();
                    dstRgb.release();
                    dstRgbBg.release();
                    data.release();
                    dataFg.release();
                    labels.release();
                    labelsFg.release();
                    centersFg.release();
                    centers.release();
                }
            } else {
                // Placeholder colours keep fgs and textColors aligned with block indices. The
                // drawing loop skips this block anyway.
                fgs.add(Color.WHITE);
                textColors.add(Color.BLACK);
            }
        }

        // 转换回Bitmap
        Bitmap resBitmap = Bitmap.createBitmap(dstBg.cols(), dstBg.rows(), Bitmap.Config.ARGB_8888);
        // resBitmap gets a copy of the inpainted pixels at the input size, so dstBg can be
        // released at the end.
        Utils.matToBitmap(dstBg, resBitmap);
        Canvas canvas = new Canvas(resBitmap);


        Paint paint = new TextPaint();

        // Unlike drawTransBitmap, this patch paint has no anti-aliasing and a corner radius of 10.
        // Its colour is set per block.
        Paint pathPaint = new Paint();
        pathPaint.setStyle(Paint.Style.FILL);
        pathPaint.setPathEffect(new CornerPathEffect(10));
        for (int i = 0; i < Math.min(lines.size(), linesPos.size()); i++) {
            List<Point> pos = linesPos.get(i);
            if (pos != null && pos.size() >= 4) {
                Point p0 = pos.get(0);
                Point p1 = pos.get(1);
                Point p2 = pos.get(2);
                Point p3 = pos.get(3);
                // Same corner rotation as in drawTransBitmap. The patch path below uses the
                // rotated list, which traces the same quad from another start.
                if (lang.name().startsWith("ar")) {
                    pos = new ArrayList<>(Arrays.asList(
                            p2, p3, p0, p1
                    ));
                    p0 = pos.get(0);
                    p1 = pos.get(1);
                    p2 = pos.get(2);
                    p3 = pos.get(3);
                }
                // Block i's patch uses the colour computed for block i in the sampling loop.
                pathPaint.setColor(fgs.get(i));
                Path path = new Path();
                path.moveTo(pos.get(0).x, pos.get(0).y);
                path.lineTo(pos.get(1).x, pos.get(1).y);
                path.lineTo(pos.get(2).x, pos.get(2).y);
                path.lineTo(pos.get(3).x, pos.get(3).y);
                path.close();
                canvas.drawPath(path, pathPaint);

                // Same layout and tall-block switch to normalizePoints as in drawTransBitmap.
                BlockCalculateResult result = BlockCalculateResult.calculate(p0, p1, p2, p3, lines.get(i), 10);
                float oriScale = result.areaHeight * 1f / result.areaWidth;
                if (oriScale > 2.0f) {
                    int lineNumLen = lines.get(i).length();
                    if (lineNumLen / result.lineCount <= result.lineCount || result.lineCount <= oriScale) {
                        List<Point> ps = normalizePoints(pos);
                        p0 = ps.get(0);
                        p1 = ps.get(1);
                        p2 = ps.get(2);
                        p3 = ps.get(3);
                        result = BlockCalculateResult.calculate(p0, p1, p2, p3, lines.get(i), 10);
                    }
                }

                paint.setTextSize(result.textSize);
                // The text colour is the one picked for contrast against this block's background.
                paint.setColor(textColors.get(i));

                // The debug paint is created only when debugDraw is on. It is reused across the
                // block's lines.
                Paint p = null;
                for (int j = 0; j < result.paths.length; j++) {
                    if (debugDraw) {
                        if (p == null) {
                            p = new Paint();
                        }
                        p.setColor(Color.BLUE);
                        canvas.drawLine(result.pathsStart[j].x, result.pathsStart[j].y, result.pathsEnd[j].x, result.pathsEnd[j].y, p);
                        {
                            p.setColor(Color.RED);
                            canvas.drawLine(p0.x, p0.y, p1.x, p1.y, p);
                            canvas.drawLine(p1.x, p1.y, p2.x, p2.y, p);
                            canvas.drawLine(p2.x, p2.y, p3.x, p3.y, p);
                            canvas.drawLine(p3.x, p3.y, p0.x, p0.y, p);
                            // 画出target区域
                            p.setColor(Color.GREEN);
                            // Green outlines drawAreaPoints, the corners calculate laid the text
                            // into. Red outlines p0..p3 as used for drawing.
                            canvas.drawLine(result.drawAreaPoints[0].x, result.drawAreaPoints[0].y, result.drawAreaPoints[1].x, result.drawAreaPoints[1].y, p);
                            canvas.drawLine(result.drawAreaPoints[1].x, result.drawAreaPoints[1].y, result.drawAreaPoints[2].x, result.drawAreaPoints[2].y, p);
                            canvas.drawLine(result.drawAreaPoints[2].x, result.drawAreaPoints[2].y, result.drawAreaPoints[3].x, result.drawAreaPoints[3].y, p);
                            canvas.drawLine(result.drawAreaPoints[3].x, result.drawAreaPoints[3].y, result.drawAreaPoints[0].x, result.drawAreaPoints[0].y, p);
                        }
                    }
                    canvas.drawTextOnPath(result.lines[j], result.paths[j], 0, 0, paint);
                }
            }
        }


        // The full-image Mats are released after drawing; resBitmap no longer depends on them.
        src.release();
        gray.release();
        mask.release();
        structElement.release();
        dstBg.release();

        return resBitmap;
    }

    /**
     * Single-line renderer: it always starts from a blank width×height canvas darkened once,
     * whatever is passed in bitmap. It draws each text along the middle of its normalized block
     * without wrapping.
     */
    public static Bitmap drawTransBitmapOldOld(Bitmap bitmap, int width, int height, List<String> lines, List<List<Point>> linesPos) {
        // Two spaces before Bitmap; the canvas size comes only from width and height.
        Bitmap resBitmap =  Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resBitmap);

        canvas.drawColor(Color.parseColor("#AA000000"));
        Paint paint = new TextPaint();
        paint.setColor(Color.WHITE);

        for (int i = 0; i < Math.min(lines.size(), linesPos.size()); i++) {
            List<Point> pos = linesPos.get(i);
            if (pos != null && pos.size() >= 4) {
                // The corners are put in reading order first, so p0→p1 is the baseline edge and
                // p0→p3 the stacking direction.
                pos = normalizePoints(pos);
                Point p0 = pos.get(0);
                Point p1 = pos.get(1);
                Point p2 = pos.get(2);
                Point p3 = pos.get(3);

                // Midpoints of the four edges. mid03→mid12 runs along the block through its
                // middle; mid01→mid23 runs across it.
                Point mid01 = new Point((p0.x + p1.x) / 2, (p0.y + p1.y) / 2);
                Point mid03 = new Point((p0.x + p3.x) / 2, (p0.y + p3.y) / 2);
                Point mid12 = new Point((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
                Point mid23 = new Point((p2.x + p3.x) / 2, (p2.y + p3.y) / 2);

                // midDis0123 is the block height and midDis1230 its width, both truncated to int.
                int midDis0123 = (int) Math.sqrt(Math.abs(mid01.x - mid23.x) * Math.abs(mid01.x - mid23.x)
                        + Math.abs(mid01.y - mid23.y) * Math.abs(mid01.y - mid23.y));
                int midDis1230 = (int) Math.sqrt(Math.abs(mid03.x - mid12.x) * Math.abs(mid03.x - mid12.x)
                        + Math.abs(mid03.y - mid12.y) * Math.abs(mid03.y - mid12.y));

                // 设置textSize
                String line = lines.get(i);
                int widthPBlock = midDis1230;
                int heightPBlock = midDis0123;

                // The size is based on two thirds of the block height, but is never below 15 once
                // the height allows it.
                int textSize = CameraHistoryUtil.calculateTextSize(widthPBlock, heightPBlock, line, 15);
                paint.setTextSize(textSize);

                // Width in pixels of the line at the chosen size. It is compared with the block
                // width to decide the path length.
                int textSizeP = (int) paint.measureText(line);

                Path path = new Path();
                path.moveTo(mid03.x, mid03.y);
                int targetX = mid12.x;
                int targetY = mid12.y;
                // drawTextOnPath draws no glyphs past the end of the path. A line wider than the
                // block therefore gets a longer path in the same direction.
                if (textSizeP <= midDis1230) {
                    path.lineTo(targetX, targetY);
                } else {
                    // The path is stretched to the text's width. Example: block width 200, text
                    // 260, dx 200, dy 0 → the end x is mid03.x + 260.
                    int dx = (targetX - mid03.x);
                    int dy = (targetY - mid03.y);
                    path.lineTo(mid03.x + textSizeP * (dx * 1.f / midDis1230),
                            mid03.y + textSizeP * (dy * 1.f / midDis1230));
                }
                // The baseline sits on the block's middle line, so glyphs rise above it.
                canvas.drawTextOnPath(line, path, 0, 0, paint);
            }
        }
        return resBitmap;
    }

    /**
     * Layout result for one block: wrapped lines, one straight path per line and the text size.
     * paths, pathsStart, pathsEnd and lines all have lineCount entries.
     */
    public static class BlockCalculateResult {
        /**
         * Each path runs from the p0→p3 side of the block toward the p1→p2 side, shifted by the
         * centring offset.
         */
        Path[] paths;
        Point[] pathsStart;
        Point[] pathsEnd;
        Point[] drawAreaPoints;
        String[] lines;
        /**
         * Truncated from the float size the layout was built with, so the text drawn is up to one
         * unit smaller than when it was wrapped.
         */
        int textSize;
        /**
         * Distance between the midpoints of edges p0p3 and p1p2, truncated to int. Callers divide
         * areaHeight by it to get the aspect.
         */
        int areaWidth;
        int areaHeight;
        /**
         * Number of wrapped lines; callers compare it with text length and aspect to decide on a
         * re-layout.
         */
        int lineCount;

        private BlockCalculateResult() {}

        /**
         * Finds the largest text size whose wrapped text fits the block height. It then spaces one
         * path per line evenly between the p0→p1 and p3→p2 edges, centred in the block. padding is
         * the smallest size searched and the fallback size.
         */
        public static BlockCalculateResult calculate(Point p0, Point p1, Point p2, Point p3, String line, int padding) {
            // Edge midpoints: mid01 top, mid23 bottom, mid03 start side, mid12 end side, in the
            // order p0..p3.
            Point mid01 = new Point((p0.x + p1.x) / 2, (p0.y + p1.y) / 2);
            Point mid03 = new Point((p0.x + p3.x) / 2, (p0.y + p3.y) / 2);
            Point mid12 = new Point((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
            Point mid23 = new Point((p2.x + p3.x) / 2, (p2.y + p3.y) / 2);

            // Width and height come from midpoint distances, not corner distances, so slanted or
            // uneven quads are averaged.
            int areaWidth = (int) Math.sqrt(Math.pow(mid03.x - mid12.x, 2)
                    + Math.pow(mid03.y - mid12.y, 2));
            int areaHeight = (int) Math.sqrt(Math.pow(mid01.x - mid23.x, 2)
                    + Math.pow(mid01.y - mid23.y, 2));

            Math.min(Math.min(areaWidth, areaHeight) / 12f, ScreenUtil.swDp2Px(MApp.get(), 5));
            Point[] ps = new Point[]{p0, p1, p2, p3};

            p0 = ps[0];
            p1 = ps[1];
            p2 = ps[2];
            p3 = ps[3];
            Point mid03_ = new Point((p0.x + p3.x) / 2, (p0.y + p3.y) / 2);
            Point mid12_ = new Point((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);

            Point mid01_ = new Point((p0.x + p1.x) / 2, (p0.y + p1.y) / 2);
            Point mid23_ = new Point((p2.x + p3.x) / 2, (p2.y + p3.y) / 2);

            // The layout box has the same measurements as areaWidth and areaHeight, taken from the
            // corners in ps.
            int widthPBlock = (int) Math.sqrt(Math.pow(mid03_.x - mid12_.x, 2)
                    + Math.pow(mid03_.y - mid12_.y, 2));
            int heightPBlock = (int) Math.sqrt(Math.pow(mid01_.x - mid23_.x, 2)
                    + Math.pow(mid01_.y - mid23_.y, 2));

            // The search range runs from padding to 500 and shrinks by at least one unit per step,
            // so it ends after about 9 layouts.
            float minSize = padding;
            float maxSize = 500f;
            StaticLayout sl = null;
            float bestUsed = 0f;
            TextPaint textPaint = new TextPaint();
            // 二分查找能放进区域高度的最大字号
            while (minSize <= maxSize) {
                // Example with padding 10: the first trial is 255. If it fits, the range becomes
                // 256–500; otherwise it becomes 10–254.
                float sz = (minSize + maxSize) / 2f;
                textPaint.setTextSize(sz);
                // Wraps the text at the block width; the layout height then decides fit.
                StaticLayout layout = StaticLayout.Builder.obtain(line, 0, line.length(), textPaint, widthPBlock).build();
                // On a fit, the layout and its leftover height are kept, and larger sizes are
                // tried.
                if (heightPBlock >= layout.getHeight()) {
                    minSize = sz + 1f;
                    sl = layout;
                    bestUsed = heightPBlock - layout.getHeight();
                } else {
                    maxSize = sz - 1f;
                }
            }
            // If even the smallest trial overflowed, the text is laid out at padding anyway.
            // bestUsed stays 0, so the text starts at the top and may run past the bottom.
            if (sl == null) {
                textPaint.setTextSize(padding);
                sl = StaticLayout.Builder.obtain(line, 0, line.length(), textPaint, widthPBlock).build();
            }

            float h0 = widthPBlock;
            for (int i = 0; i < sl.getLineCount(); i++) {
                h0 = Math.min(h0, Math.max(0f, widthPBlock - sl.getLineWidth(i)));
            }

            // Shifts toward the bottom edge by the font ascent. The path is a baseline, so this
            // puts the tops of the first line's glyphs at the top edge.
            Point moved = moveVector(mid01_, mid23_, Math.abs(sl.getPaint().getFontMetrics().ascent));
            // Half the leftover height centres the text block vertically.
            Point moved1 = moveVector(mid01_, mid23_, bestUsed / 2f);
            // Half of h0 moves the paths toward the end side. Example: h0 = 20 gives a shift of
            // 10, which centres the widest line.
            Point moved2 = moveVector(mid03_, mid12_, h0 / 2f);


            // The three offsets are rounded to ints separately, then summed into one shift added
            // to every path.
            int moveX = moved.x + moved1.x + moved2.x;
            int moveY = moved.y + moved1.y + moved2.y;

            BlockCalculateResult result = new BlockCalculateResult();
            int lineCount = sl.getLineCount();
            result.lines = new String[lineCount];
            result.paths = new Path[lineCount];
            result.pathsStart = new Point[lineCount];
            result.pathsEnd = new Point[lineCount];
            // Taken from the paint of the chosen layout, so it reflects the fallback size when no
            // trial fit.
            result.textSize = (int) sl.getPaint().getTextSize();
            result.areaWidth = areaWidth;
            result.areaHeight = areaHeight;
            // The same array of the four corners as passed in. It is used for the green debug
            // outline.
            result.drawAreaPoints = ps;
            result.lineCount = lineCount;
            // Line i starts the fraction i/lineCount of the way from p0 to p3, and ends the same
            // fraction from p1 to p2. Spacing follows the block edge, not the font's line height.
            // Example: p0 (0,0), p3 (0,100), two lines → starts at y 0 and 50 before the shift.
            for (int i = 0; i < lineCount; i++) {
                Path path = new Path();
                int startX = (int) (p0.x + (p3.x - p0.x) * 1f / lineCount * i + moveX);
                int startY = (int) (p0.y + (p3.y - p0.y) * 1f / lineCount * i + moveY);
                path.moveTo(startX, startY);
                result.pathsStart[i] = new Point(startX, startY);
                int endX = (int) (p1.x + (p2.x - p1.x) * 1f / lineCount * i + moveX);
                int endY = (int) (p1.y + (p2.y - p1.y) * 1f / lineCount * i + moveY);
                // If a layout line is reported wider than the block, the path end is pushed out by
                // twice the overflow. drawTextOnPath then does not cut off the last glyphs.
                if (sl.getLineWidth(i) > widthPBlock) {
                    Point moveW = BlockCalculateResult.moveVector(mid03_, mid12_, 2f * (sl.getLineWidth(i) - widthPBlock));
                    endX += moveW.x;
                    endY += moveW.y;
                }
                path.lineTo(endX, endY);
                result.pathsEnd[i] = new Point(endX, endY);
                result.paths[i] = path;
                // The text of each line comes from the layout's offsets, so it keeps any trailing
                // spaces or line breaks the wrap left on it.
                result.lines[i] = sl.getText().subSequence(sl.getLineStart(i), sl.getLineEnd(i)).toString();
            }
            return result;
        }

        /**
         * 缩小四边形：从任意顶点，按指定距离缩入
         *
         * @param p0       前一个点
         * @param p1       当前点（缩入点）
         * @param p2       后一个点
         * @param distance 缩入距离
         * @return 缩入点坐标
         */
        private static Point getInsetPoint(Point p0, Point p1, Point p2, double distance) {
            // Edge vectors into and out of the corner p1.
            double dx1 = p1.x - p0.x;
            double dy1 = p1.y - p0.y;
            double dx2 = p2.x - p1.x;
            double dy2 = p2.y - p1.y;

            double len1 = Math.sqrt(dx1 * dx1 + dy1 * dy1);
            double len2 = Math.sqrt(dx2 * dx2 + dy2 * dy2);

            // 计算法线单位方向（向中心）
            double nx1 = -dy1 / len1, ny1 = dx1 / len1;
            double nx2 = -dy2 / len2, ny2 = dx2 / len2;

            // 缩入两条边的偏移点
            double ax = p0.x + nx1 * distance, ay = p0.y + ny1 * distance;
            // Both edges are moved by distance along their normals. Their new lines are then
            // intersected to find the moved corner.
            double bx = p1.x + nx1 * distance, by = p1.y + ny1 * distance;
            double cx = p1.x + nx2 * distance, cy = p1.y + ny2 * distance;
            double dx = p2.x + nx2 * distance, dy = p2.y + ny2 * distance;

            // 求A-B线与C-D线的交点
            return intersect(ax, ay, bx, by, cx, cy, dx, dy);
        }

        /**
         * 求两线段 AB 与 CD 的交点（默认视为无限直线）
         */
        private static Point intersect(
                double ax, double ay, double bx, double by,
                double cx, double cy, double dx, double dy) {
            // Determinant of the two line directions. Zero means the lines are parallel, and null
            // is returned.
            double d = (by - ay) * (cx - dx) - (bx - ax) * (cy - dy);
            if (d == 0) return null; // 平行或共线

            // t is where the intersection lies along A→B; values outside 0..1 are accepted because
            // the lines are treated as infinite.
            double t = ((dx - cx) * (ay - cy) - (dy - cy) * (ax - cx)) / d;

            // Coordinates are truncated toward zero to fit Point's int fields.
            int x = (int) (ax + t * (bx - ax));
            int y = (int) (ay + t * (by - ay));
            return new Point(x, y);
        }

        /**
         * 向量方向移动，从A到B方向
         *
         * @param A        起点
         * @param B        方向点
         * @param distance 移动距离（单位同坐标）
         * @return 沿 A→B 方向、长度为 distance 的偏移量
         */
        public static Point moveVector(Point A, Point B, float distance) {
            // Returns an offset, not a moved point: a vector of the given length in the direction
            // A→B. Example: A (0,0), B (3,4), distance 10 → (6,8). A negative distance points back
            // toward A.
            double dx = B.x - A.x;
            double dy = B.y - A.y;

            double length = Math.hypot(dx, dy); // = sqrt(dx² + dy²)
            // Coincident points have no direction, so no offset is applied.
            if (length == 0) return new Point(0, 0); // 避免除以0

            double dirX = dx / length;
            double dirY = dy / length;

            return new Point((int) (dirX * distance), (int) (dirY * distance));
        }

        /**
         * Moves every vertex by the same distance using its two neighbours, wrapping around:
         * vertex 0 uses vertex n-1 as its predecessor. Entries are null where neighbouring edges
         * are parallel.
         */
        public static Point[] offsetQuad(Point[] quad, double distance) {
            int n = quad.length;
            Point[] result = new Point[n];

            for (int i = 0; i < n; i++) {
                Point prev = quad[(i + n - 1) % n];
                Point curr = quad[i];
                Point next = quad[(i + 1) % n];

                result[i] = getInsetPoint(prev, curr, next, distance);
            }
            return result;
        }
    }

    /**
     * One history entry as saved in the "-t.txt" file and read back with Gson by
     * loadCameraHistory. origLang and transLang hold Language enum names.
     */
    public static class CameraHistoryItem extends BaseBean {
        public long timestamp;
        public String origLang;
        public String transLang;
        public String result;
        public List<String> lines;
        public List<List<Point>> linePositions;
        public String transResult;
        public List<String> lineTransResults;

        /**
         * All three files are found again from timestamp alone through the shared prefix.
         */
        public void delete() {
            FileUtils.safeDelete(getCameraOrigImageFile(timestamp));
            FileUtils.safeDelete(getCameraTransImageFile(timestamp));
            FileUtils.safeDelete(getCameraTransTextFile(timestamp));
        }
    }

    /**
     * Puts four corners into reading order. The top two by y are sorted left to right, and so are
     * the bottom two. The order then depends on whether the block is wider than tall. Only the
     * first four points after sorting by y are used; at least four are needed.
     */
    public static List<Point> normalizePoints(List<Point> quadPoints) {
        // The sort works on a new list, but the Point objects are the caller's.
        List<Point> points = new ArrayList<>(quadPoints);

        // 1. 按y升序排序
        Collections.sort(points, (a, b) -> a.y - b.y);

        // 2. 找 top1 和 top2（前两个就是y最小的两个）
        Point p0, p1, p2, p3;

        // 找顶部左右点
        if (points.get(0).x < points.get(1).x ||
                (points.get(0).x == points.get(1).x && points.get(0).y < points.get(1).y)) {
            // Here p0 is top-left and p1 top-right; equal x is ordered by smaller y first.
            p0 = points.get(0);
            p1 = points.get(1);
        } else {
            p0 = points.get(1);
            p1 = points.get(0);
        }

        // 找底部左右点
        if (points.get(2).x < points.get(3).x ||
                (points.get(2).x == points.get(3).x && points.get(2).y < points.get(3).y)) {
            // Here p2 is bottom-left and p3 bottom-right.
            p2 = points.get(2);
            p3 = points.get(3);
        } else {
            p2 = points.get(3);
            p3 = points.get(2);
        }
        points.clear();

        // Despite their names, these are the midpoints of the left (p0,p2), top (p0,p1), right
        // (p1,p3) and bottom (p2,p3) edges.
        Point mid03 = new Point((p0.x + p2.x) / 2, (p0.y + p2.y) / 2);
        Point mid12 = new Point((p0.x + p1.x) / 2, (p0.y + p1.y) / 2);
        Point mid23 = new Point((p1.x + p3.x) / 2, (p1.y + p3.y) / 2);
        Point mid01 = new Point((p2.x + p3.x) / 2, (p2.y + p3.y) / 2);

        // 比较两组对边中点距离的平方
        int midDis0123 = Math.abs(mid03.x - mid23.x) * Math.abs(mid03.x - mid23.x)
                + Math.abs(mid03.y - mid23.y) * Math.abs(mid03.y - mid23.y);
        // midDis0123 is the squared left-to-right distance, i.e. width². midDis1230 is the squared
        // top-to-bottom distance, i.e. height².
        int midDis1230 = Math.abs(mid12.x - mid01.x) * Math.abs(mid12.x - mid01.x)
                + Math.abs(mid12.y - mid01.y) * Math.abs(mid12.y - mid01.y);

        points.clear();
        // Wider than tall: top-left, top-right, bottom-right, bottom-left, so text runs along the
        // top edge.
        if (midDis0123 > midDis1230) {
            points.add(p0);
            points.add(p1);
            points.add(p3);
            points.add(p2);
        } else if (mid12.x > mid01.x) {
            // Taller, with the top midpoint right of the bottom one: bottom-left, top-left,
            // top-right, bottom-right. Text runs upward along the left edge.
            points.add(p2);
            points.add(p0);
            points.add(p1);
            points.add(p3);
        } else {
            // Otherwise: top-right, bottom-right, bottom-left, top-left. Text runs downward along
            // the right edge, and lines stack toward the left.
            points.add(p1);
            points.add(p3);
            points.add(p2);
            points.add(p0);
        }

        return points;
    }

    /**
     * The prefix has one-second resolution. Parsing it back gives the time truncated to the
     * second, which formats to the same prefix.
     */
    public static String getCameraFileNamePrefix(long timestamp) {
        return sdf.format(new Date(timestamp));
    }

    /**
     * All history files and the temporary capture live directly in the app's external Pictures
     * directory.
     */
    public static File getCameraHistoryDirectory() {
        return MApp.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    public static File getCameraOrigImageFile(long timestamp) {
        return new File(CameraHistoryUtil.getCameraHistoryDirectory(),
                getCameraFileNamePrefix(timestamp) + CAMERA_ORIG_IMG_TAIL);
    }

    public static File getCameraTransImageFile(long timestamp) {
        return new File(CameraHistoryUtil.getCameraHistoryDirectory(),
                getCameraFileNamePrefix(timestamp) + CAMERA_TRANS_IMG_TAIL);
    }

    public static File getCameraTransTextFile(long timestamp) {
        return new File(CameraHistoryUtil.getCameraHistoryDirectory(),
                getCameraFileNamePrefix(timestamp) + CAMERA_TRANS_TXT_TAIL);
    }

    /**
     * A fixed name, so there is one temporary capture at a time. Its name lacks the "-o.jpeg"
     * tail, so loadCameraHistory ignores it.
     */
    public static File getCameraTmpFile() {
        return new File(CameraHistoryUtil.getCameraHistoryDirectory(), "tmp.jpeg");
    }

    /**
     * Stores one translation as three files sharing the timestamp prefix: the moved original
     * photo, a rendered overlay image and the serialized item. It emits true when all are written.
     */
    public static Single<Boolean> saveHistory(long timestamp,
                                              File orgImageFile,
                                              Language origLang,
                                              Language transLang,
                                              String orig,
                                              List<String> lineOrigResults,
                                              List<List<Point>> lineOrigPoints,
                                              String trans,
                                              List<String> lineTransResults) {
        // A missing source yields false at once, without touching any files.
        if (orgImageFile == null || !orgImageFile.exists()) {
            return Single.just(false);
        }
        File historyOrgFile = getCameraOrigImageFile(timestamp);
        // The rename runs right away when saveHistory is called, not when the Single is
        // subscribed. The photo is moved even if nobody subscribes.
        boolean success = orgImageFile.renameTo(historyOrgFile);
        if (!success) {
            return Single.just(false);
        }

        // Rendering and writing run on an IO thread once subscribed. Exceptions thrown here, such
        // as a failed decode or write, reach the subscriber as an error, not as false.
        return Single.<Boolean>create(emitter -> {
            Bitmap origBitmap = BitmapFactory.decodeFile(historyOrgFile.getPath());
            // The overlay is drawn on a blank, darkened bitmap the size of the photo, with the
            // translated lines at the original line positions. The Arabic rotation is keyed on
            // origLang.
            Bitmap tranBitmap = CameraHistoryUtil.drawTransBitmap(null, origLang, origBitmap.getWidth(), origBitmap.getHeight(), lineTransResults, lineOrigPoints, false);
            // PNG data is written into the file with the ".jpeg" tail.
            FileOutputStream out = new FileOutputStream(getCameraTransImageFile(timestamp));
            tranBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            origBitmap.recycle();
            tranBitmap.recycle();
            out.close();

            // The item text is what loadCameraHistory later parses with Gson.
            FileOutputStream outTxt = new FileOutputStream(getCameraTransTextFile(timestamp));
            CameraHistoryItem item = new CameraHistoryItem();
            item.timestamp = timestamp;
            item.origLang = origLang.name();
            item.transLang = transLang.name();
            item.result = orig;
            item.lines = lineOrigResults;
            item.linePositions = lineOrigPoints;
            item.transResult = trans;
            item.lineTransResults = lineTransResults;
            // Platform default encoding, matching the FileReader used when loading.
            outTxt.write(item.toString().getBytes());
            outTxt.close();
            emitter.onSuccess(true);
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Rebuilds the history from the files on disk, newest first, on an IO thread. An entry that
     * fails to parse or read is logged and skipped, not failed as a whole.
     */
    public static Single<List<CameraHistoryItem>> loadCameraHistory() {
        return Single.<List<CameraHistoryItem>>create(emitter -> {
            List<CameraHistoryItem> list = new ArrayList<>();
            File[] arr = CameraHistoryUtil.getCameraHistoryDirectory().listFiles();
            // listFiles returns null when the directory cannot be listed; the result is then an
            // empty list.
            if (arr == null) {
                emitter.onSuccess(list);
                return;
            }
            for (File file : arr) {
                // Each entry is found by its original image; lone overlay or text files are
                // ignored.
                if (!file.getName().endsWith(CAMERA_ORIG_IMG_TAIL)) {
                    continue;
                }
                try {
                    // The name minus its tail is the formatted timestamp prefix. A name that does
                    // not match the pattern throws a parse error, which the catch below logs.
                    String timeStamp = file.getName().substring(0, file.getName().length() - CAMERA_ORIG_IMG_TAIL.length());
                    // The parsed time has only whole seconds. Its prefix matches the saved file
                    // names; the full timestamp comes from the item itself.
                    Date date = sdf.parse(timeStamp);
                    if (date == null) {
                        continue;
                    }
                    long timeStampLong = date.getTime();
                    File transImageFile = getCameraTransImageFile(timeStampLong);
                    File transTextFile = getCameraTransTextFile(timeStampLong);
                    // Entries missing either derived file are skipped silently.
                    if (!transImageFile.exists() || !transTextFile.exists()) {
                        continue;
                    }
                    StringBuilder sb = new StringBuilder();
                    // Lines are joined without separators, which is fine for Gson input where line
                    // breaks inside strings are escaped.
                    BufferedReader br = new BufferedReader(new FileReader(getCameraTransTextFile(timeStampLong)));
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    // The item carries the full millisecond timestamp used for sorting below.
                    CameraHistoryItem item = BaseBean.getGson().fromJson(sb.toString(), CameraHistoryItem.class);
                    list.add(item);
                    br.close();
                } catch (Exception e) {
                    LogUtils.e("DEVELOP_LOG", "loadCameraHistory err: ", e);
                }
            }
            // Newest first, by the timestamp stored in each item rather than the one in the file
            // name.
            Collections.sort(list, (a, b) -> Long.compare(b.timestamp, a.timestamp));
            emitter.onSuccess(list);
        }).subscribeOn(Schedulers.io());
    }
}
