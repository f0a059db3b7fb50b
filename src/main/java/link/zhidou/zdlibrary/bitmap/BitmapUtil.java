/*
 * Decodes a content Uri into a bitmap no larger than a given side, in three passes over the same
 * source: bounds first, then sampled pixels, then EXIF orientation. Any exception while reading or
 * decoding is logged and ends in null.
 */
package link.zhidou.zdlibrary.bitmap;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.InputStream;

import link.zhidou.zdlibrary.log.LogUtils;

/**
 * Bitmap helpers.
 */
public class BitmapUtil {

    /**
     * Decodes an image picked from the gallery, sampled down so neither side exceeds maxSide and
     * turned upright by its EXIF orientation.
     *
     * @return the bitmap, or null when it can't be read
     */
    public static Bitmap fromGalleryUri(Context context, int maxSide, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass reads bounds only, filling outWidth and outHeight without allocating
            // pixels. Each pass reopens the Uri because a stream can be read only once.
            options.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            // Doubles the sample until the longer side divided by it fits. For example, 4000x3000
            // with maxSide 1000 tries 1, then 2, then stops at 4, since 4000/4 = 1000 is no longer
            // above maxSide.
            while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap;
            try (InputStream in = resolver.openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            int degrees = 0;
            try (InputStream in = resolver.openInputStream(uri)) {
                // A missing or unreadable EXIF block is only logged, and degrees stays 0.
                degrees = new ExifInterface(in).getRotationDegrees();
            } catch (Exception e) {
                LogUtils.d("BitmapUtil", "no orientation in " + uri + " : " + LogUtils.getCause(e));
            }
            // Shrinks whatever the power-of-two sample left above maxSide; it never enlarges,
            // since scale is capped at 1.
            float scale = Math.min(1f, maxSide * 1f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            if (degrees == 0 && scale == 1f) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can hand back the source bitmap itself, which must not be recycled
            // because it is the one returned.
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        } catch (Exception e) {
            LogUtils.d("BitmapUtil", "fromGalleryUri " + uri + " : " + LogUtils.getCause(e));
            return null;
        }
    }
}
