/*
 * Decodes the first audio track of a media source into one raw byte array using Android's
 * MediaExtractor and MediaCodec. Both mp32pcm overloads run the same synchronous loop. The
 * extractor reads compressed samples and queues them into decoder input buffers until none is
 * free, then decoded output buffers are drained until the codec says to try again later or reports
 * end of stream. Drained chunks are collected in a list and concatenated once decoding ends. One
 * overload reads from a file path, the other from an in-memory byte array; fromOutputIndex only
 * names status codes for the debug log.
 */
package link.zhidou.zdlibrary.player;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import link.zhidou.zdlibrary.log.LogUtils;

public class AudioConverter {

    public static final String TAG = AudioConverter.class.getSimpleName();

    /**
     * Timeout in microseconds for both dequeueInputBuffer and dequeueOutputBuffer, so each wait is
     * short and a busy codec makes the loop switch between feeding and draining instead of
     * blocking.
     */
    private static final long TIMEOUT_US = 100;

    /**
     * Maps the three MediaCodec info constants to their names; any other value, including a real
     * buffer index, comes back as its decimal string.
     */
    private static String fromOutputIndex(int outputIndex) {
        switch (outputIndex) {
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                return "INFO_OUTPUT_BUFFERS_CHANGED";
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                return "INFO_OUTPUT_FORMAT_CHANGED";
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                return "INFO_TRY_AGAIN_LATER";
        }

        return String.valueOf(outputIndex);
    }

    /**
     * Returns the concatenated decoder output. It returns null when there is no audio track, when
     * nothing was decoded, or when setDataSource or createDecoderByType throws IOException. Output
     * format changes are only logged, so the caller gets bytes without the sample rate or channel
     * count.
     */
    public static final byte[] mp32pcm(String inputPath) {
        long start = System.currentTimeMillis();
        ArrayList<byte[]> rawData = new ArrayList<>();
        int totalSize = 0;
        byte[] result = null;
        boolean end = false;
        MediaExtractor mediaExtractor = null;
        MediaCodec mediaCodec = null;
        MediaCodec.BufferInfo decodeInputBufferInfo;
        MediaCodec.BufferInfo decodeOutputBufferInfo;
        boolean inputDone = false;
        String mime = "";
        try {
            mediaExtractor = new MediaExtractor();
            mediaExtractor.setDataSource(inputPath);
            int trackIndex = -1;
            // Stops at the first track whose MIME type starts with "audio", so mime then holds
            // that track's type for the decoder lookup below.
            for (int index = 0; index < mediaExtractor.getTrackCount(); index++) {
                MediaFormat format = mediaExtractor.getTrackFormat(index);
                mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio")) {
                    trackIndex = index;
                    break;
                }
            }
            // Returning here still runs the finally block, where mediaCodec is still null, so only
            // the timing line is logged.
            if (trackIndex == -1) {
                return result;
            }
            LogUtils.d(TAG, "trackIndex: " + trackIndex + ", mime: " + mime);
            mediaExtractor.selectTrack(trackIndex);
            MediaFormat format = mediaExtractor.getTrackFormat(trackIndex);
            // The decoder is picked by the track's MIME type and configured with the track's own
            // format, with no surface or crypto, so decoded data arrives in ByteBuffers.
            mediaCodec = MediaCodec.createDecoderByType(mime);
            mediaCodec.configure(format, null, null, 0);
            mediaCodec.start();
            decodeInputBufferInfo = new MediaCodec.BufferInfo();
            decodeOutputBufferInfo = new MediaCodec.BufferInfo();
            // Each pass feeds input until it stalls, then drains output until it stalls; passes
            // repeat until an output buffer carries the end-of-stream flag.
            while (!end) {
                int inputIndex;
                // feed input until no buffer is free or the input is exhausted
                do {
                    // Once input is done the index is forced to -1, so the do loop exits
                    // immediately and no further input buffers are dequeued.
                    inputIndex = inputDone ? -1 : mediaCodec.dequeueInputBuffer(TIMEOUT_US);
                    if (inputIndex >= 0) {
                        ByteBuffer inputBuffer = mediaCodec.getInputBuffer(inputIndex);
                        inputBuffer.clear();
                        // A negative sample size means the extractor has no more samples; an empty
                        // buffer flagged END_OF_STREAM is queued so the decoder can later emit its
                        // own end-of-stream output.
                        int sampleSize = mediaExtractor.readSampleData(inputBuffer, 0);
                        if (sampleSize < 0) {
                            inputDone = true;
                            mediaCodec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            LogUtils.d(TAG, "read input completed!");
                        } else {
                            decodeInputBufferInfo.offset = 0;
                            // Every sample is queued with the key-frame flag and the extractor's
                            // timestamp, and the extractor advances only after the sample has been
                            // handed to the codec.
                            decodeInputBufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                            decodeInputBufferInfo.size = sampleSize;
                            decodeInputBufferInfo.presentationTimeUs = mediaExtractor.getSampleTime();
                            mediaCodec.queueInputBuffer(inputIndex, decodeInputBufferInfo.offset, decodeInputBufferInfo.size, decodeInputBufferInfo.presentationTimeUs, decodeInputBufferInfo.flags);
                            mediaExtractor.advance();
                        }
                    }
                } while (inputIndex >= 0 && !inputDone);
                // Draining starts whenever feeding stops, for example when dequeueInputBuffer
                // finds no free buffer within 100 microseconds and returns -1.
                boolean outputDone = false;
                while (!outputDone) {
                    int outputIndex = mediaCodec.dequeueOutputBuffer(decodeOutputBufferInfo, TIMEOUT_US);
                    if (outputIndex < 0) {
                        LogUtils.d(TAG, "outputIndex: " + fromOutputIndex(outputIndex));
                    }
                    // Only INFO_TRY_AGAIN_LATER ends a drain pass; other negative codes such as
                    // INFO_OUTPUT_FORMAT_CHANGED just loop to dequeue again.
                    if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // no output available yet
                        outputDone = true;
                        LogUtils.d(TAG, "read output completed!");
                    } else if (outputIndex >= 0) {
                        ByteBuffer outputBuffer = mediaCodec.getOutputBuffer(outputIndex);
                        // Copies exactly BufferInfo.size bytes from the buffer's current position;
                        // a 4608-byte output adds one 4608-byte chunk and raises totalSize by
                        // 4608.
                        byte[] chunk = new byte[decodeOutputBufferInfo.size];
                        outputBuffer.get(chunk);
                        outputBuffer.clear();
                        rawData.add(chunk);
                        totalSize += chunk.length;
                        // The buffer goes back to the codec only after copying, because the codec
                        // may reuse it; false means it is not rendered to a surface.
                        mediaCodec.releaseOutputBuffer(outputIndex, false);
                        // The end-of-stream buffer's bytes were already kept above. Extractor and
                        // codec are released here and the codec reference is nulled so the finally
                        // block does not stop it a second time.
                        if ((decodeOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            outputDone = true;
                            end = true;
                            LogUtils.d(TAG, "BUFFER_FLAG_END_OF_STREAM");
                            if (mediaExtractor != null) {
                                mediaExtractor.release();
                                mediaExtractor = null;
                            }
                            mediaCodec.stop();
                            mediaCodec.release();
                            mediaCodec = null;
                        }
                    }
                }
            }
            // Concatenates chunks in the order they were drained; chunks of 4608, 4608 and 1152
            // bytes give a 10368-byte result at offsets 0, 4608 and 9216. With no bytes decoded,
            // result stays null.
            if (totalSize > 0) {
                result = new byte[totalSize];
                int offset = 0;
                for (byte[] data : rawData) {
                    System.arraycopy(data, 0, result, offset, data.length);
                    offset += data.length;
                }
            }
            return result;
        } catch (IOException e) {
            // After logging, control falls through to the final return null.
            Log.w(TAG, e);
        } finally {
            // The codec is still held here only if the loop exited without seeing end of stream,
            // for example after an exception; on the normal path it was already released and
            // nulled.
            if (mediaCodec != null) {
                mediaCodec.stop();
                mediaCodec.release();
            }
            LogUtils.d(TAG, "Costs " + (System.currentTimeMillis() - start) + " ms, size: " + totalSize);
        }

        return null;
    }

    /**
     * Same decoding loop as the path overload, reading from memory instead; it skips the track log
     * and does not log INFO_TRY_AGAIN_LATER. Null results have the same causes.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static final byte[] mp32pcm(byte[] data) {
        long start = System.currentTimeMillis();
        ArrayList<byte[]> rawData = new ArrayList<>();
        int totalSize = 0;
        byte[] result = null;
        boolean end = false;
        MediaExtractor mediaExtractor = null;
        MediaCodec mediaCodec = null;
        MediaCodec.BufferInfo decodeInputBufferInfo;
        MediaCodec.BufferInfo decodeOutputBufferInfo;
        boolean inputDone = false;
        String mime = "";
        try {
            mediaExtractor = new MediaExtractor();
            // Wrapping the array in ByteBufferMediaDataSource uses the MediaDataSource overload of
            // setDataSource, which is why this method carries the API level M requirement.
            mediaExtractor.setDataSource(new ByteBufferMediaDataSource(data));
            int trackIndex = -1;
            for (int index = 0; index < mediaExtractor.getTrackCount(); index++) {
                MediaFormat format = mediaExtractor.getTrackFormat(index);
                mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio")) {
                    trackIndex = index;
                    break;
                }
            }
            if (trackIndex == -1) {
                return result;
            }
            mediaExtractor.selectTrack(trackIndex);
            MediaFormat format = mediaExtractor.getTrackFormat(trackIndex);
            mediaCodec = MediaCodec.createDecoderByType(mime);
            mediaCodec.configure(format, null, null, 0);
            mediaCodec.start();
            decodeInputBufferInfo = new MediaCodec.BufferInfo();
            decodeOutputBufferInfo = new MediaCodec.BufferInfo();
            while (!end) {
                int inputIndex;
                // feed input until no buffer is free or the input is exhausted
                do {
                    inputIndex = inputDone ? -1 : mediaCodec.dequeueInputBuffer(TIMEOUT_US);
                    if (inputIndex >= 0) {
                        ByteBuffer inputBuffer = mediaCodec.getInputBuffer(inputIndex);
                        inputBuffer.clear();
                        int sampleSize = mediaExtractor.readSampleData(inputBuffer, 0);
                        if (sampleSize < 0) {
                            inputDone = true;
                            mediaCodec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            LogUtils.d(TAG, "read input completed!");
                        } else {
                            decodeInputBufferInfo.offset = 0;
                            decodeInputBufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                            decodeInputBufferInfo.size = sampleSize;
                            decodeInputBufferInfo.presentationTimeUs = mediaExtractor.getSampleTime();
                            mediaCodec.queueInputBuffer(inputIndex, decodeInputBufferInfo.offset, decodeInputBufferInfo.size, decodeInputBufferInfo.presentationTimeUs, decodeInputBufferInfo.flags);
                            mediaExtractor.advance();
                        }
                    }
                } while (inputIndex >= 0 && !inputDone);
                boolean outputDone = false;
                while (!outputDone) {
                    int outputIndex = mediaCodec.dequeueOutputBuffer(decodeOutputBufferInfo, TIMEOUT_US);
                    // INFO_TRY_AGAIN_LATER ends every drain pass, so it is left out of the log to
                    // avoid one line per pass.
                    if (outputIndex < 0 && outputIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                        LogUtils.d(TAG, "outputIndex: " + fromOutputIndex(outputIndex));
                    }
                    if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // no output available yet
                        outputDone = true;
                    } else if (outputIndex >= 0) {
                        ByteBuffer outputBuffer = mediaCodec.getOutputBuffer(outputIndex);
                        byte[] chunk = new byte[decodeOutputBufferInfo.size];
                        outputBuffer.get(chunk);
                        outputBuffer.clear();
                        rawData.add(chunk);
                        totalSize += chunk.length;
                        mediaCodec.releaseOutputBuffer(outputIndex, false);
                        // As in the path overload, the codec is nulled after release so the
                        // finally block skips a second stop.
                        if ((decodeOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            outputDone = true;
                            end = true;
                            LogUtils.d(TAG, "BUFFER_FLAG_END_OF_STREAM");
                            if (mediaExtractor != null) {
                                mediaExtractor.release();
                                mediaExtractor = null;
                            }
                            mediaCodec.stop();
                            mediaCodec.release();
                            mediaCodec = null;
                        }
                    }
                }
            }
            // Chunks are copied in drain order into a single array sized by totalSize; with no
            // decoded bytes the method returns null.
            if (totalSize > 0) {
                result = new byte[totalSize];
                int offset = 0;
                for (byte[] chunk : rawData) {
                    System.arraycopy(chunk, 0, result, offset, chunk.length);
                    offset += chunk.length;
                }
            }
            return result;
        } catch (IOException e) {
            Log.w(TAG, e);
        } finally {
            // Releases the codec only when end of stream was never reached, such as after an
            // exception thrown inside the loop.
            if (mediaCodec != null) {
                mediaCodec.stop();
                mediaCodec.release();
            }
            LogUtils.d(TAG, "Costs " + (System.currentTimeMillis() - start) + " ms, size: " + totalSize);
        }

        return null;
    }
}
