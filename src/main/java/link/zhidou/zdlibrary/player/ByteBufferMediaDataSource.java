/*
 * Serves a byte array to the media framework.
 */
package link.zhidou.zdlibrary.player;

import android.media.MediaDataSource;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * Media data read from a byte array in memory.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class ByteBufferMediaDataSource extends MediaDataSource {
    private final byte[] mData;

    public ByteBufferMediaDataSource(byte[] data) {
        mData = data;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) {
        // -1 tells the media framework the end of the data was reached.
        if (position >= mData.length) {
            return -1;
        }
        // Copies what is left, at most size, e.g. length 100, position 90, size 32 copies 10
        // bytes; the difference fits in an int because position is below the length.
        int count = (int) Math.min(size, mData.length - position);
        System.arraycopy(mData, (int) position, buffer, offset, count);
        return count;
    }

    @Override
    public long getSize() {
        return mData.length;
    }

    @Override
    public void close() {
    }
}
