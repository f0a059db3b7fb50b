/*
 * Stand-in for SimpleCropView's com.isseiaoki.simplecropview.callback.Callback (the library is not
 * served by Maven Central): the error half of every crop callback.
 */
package com.isseiaoki.simplecropview.callback;

public interface Callback {
    /**
     * Called on the main thread when the work failed.
     */
    void onError(Throwable e);
}
