/*
 * Stand-in for SimpleCropView's com.isseiaoki.simplecropview.callback.CropCallback (the library is
 * not served by Maven Central).
 */
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

public interface CropCallback extends Callback {
    /**
     * Called on the main thread with the cropped bitmap.
     */
    void onSuccess(Bitmap cropped);
}
