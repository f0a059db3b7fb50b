/*
 * Stand-in for OpenCV's Android helper org.opencv.android.Utils (Android-only; the served desktop
 * OpenCV, org.openpnp:opencv, lacks it): copies a Bitmap into a Mat and back, channels R, G, B, A.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {
    /**
     * Fills mat with the bitmap's pixels as an 8-bit, 4-channel RGBA image.
     */
    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] bytes = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            bytes[i * 4] = (byte) (c >> 16);
            bytes[i * 4 + 1] = (byte) (c >> 8);
            bytes[i * 4 + 2] = (byte) c;
            bytes[i * 4 + 3] = (byte) (c >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, bytes);
    }

    /**
     * Writes an 8-bit gray, RGB or RGBA mat into a bitmap of the same size.
     */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int w = mat.cols(), h = mat.rows(), cn = mat.channels();
        byte[] bytes = new byte[w * h * cn];
        mat.get(0, 0, bytes);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int r = bytes[i * cn] & 0xFF;
            int g = cn >= 3 ? bytes[i * cn + 1] & 0xFF : r;
            int b = cn >= 3 ? bytes[i * cn + 2] & 0xFF : r;
            int a = cn == 4 ? bytes[i * cn + 3] & 0xFF : 0xFF;
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
