/*
 * Captures 16 kHz mono 16-bit PCM from the microphone or from system playback, and can copy it
 * into a WAV file. Callers use start, then read repeatedly, then stop. start writes a header with
 * zero data bytes, read appends little-endian samples and counts their bytes, and stop rewrites
 * the header with the final size before releasing the recorder and closing the file. A static
 * counter shared by all instances counts recorders that have started and not yet stopped.
 */
package link.zhidou.translate.engine.record;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.AudioAttributes;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicInteger;

import link.zhidou.translate.engine.EngError;
import link.zhidou.zdlibrary.log.LogUtils;

/**
 * 引擎的录音器：16kHz 单声道 16 位 PCM，来自麦克风或（有 MediaProjection 时）系统播放的声音，
 * 可同时写入 WAV 缓存文件。
 */
public class VoiceRecorder {

    public static final String TAG = "VoiceRecorder";
    public static final int SAMPLE_RATE = 16000;

    /**
     * Incremented once per successful start and decremented once per stop of a started recorder,
     * across every instance.
     */
    private static final AtomicInteger sRecording = new AtomicInteger();

    private final File mCacheFile;
    private final MediaProjection mMediaProjection;
    private AudioRecord mAudioRecord;
    private RandomAccessFile mCache;
    /**
     * PCM bytes written after the 44-byte header; stop uses it to fill in the header sizes.
     */
    private int mCacheBytes;
    /**
     * Lets stop decrement sRecording at most once per successful start, even if stop is called
     * again or after a failed start.
     */
    private boolean mStarted;

    /**
     * @param cacheFile       where the recording is kept as WAV, or null
     * @param mediaProjection records the system audio instead of the microphone, or null
     */
    public VoiceRecorder(File cacheFile, MediaProjection mediaProjection) {
        mCacheFile = cacheFile;
        mMediaProjection = mediaProjection;
    }

    /**
     * True while any engine records.
     */
    public static boolean isRecording() {
        return sRecording.get() > 0;
    }

    /**
     * Opens the recorder and starts recording; ERR_NONE or the reason it failed.
     */
    @SuppressLint("MissingPermission")
    public synchronized EngError start() {
        // SAMPLE_RATE / 5 is 3200 bytes, which is 100 ms at 32000 bytes per second; max also
        // replaces a negative error code from getMinBufferSize with that floor.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
        try {
            AudioFormat format = new AudioFormat.Builder().setSampleRate(SAMPLE_RATE)
                    .setChannelMask(AudioFormat.CHANNEL_IN_MONO).setEncoding(AudioFormat.ENCODING_PCM_16BIT).build();
            AudioRecord.Builder builder = new AudioRecord.Builder().setAudioFormat(format).setBufferSizeInBytes(bufferSize);
            // Playback capture needs Android 10 (Q). Below it, or with no projection, the
            // microphone with the voice-recognition source is used instead.
            if (mMediaProjection != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                builder.setAudioPlaybackCaptureConfig(new AudioPlaybackCaptureConfiguration.Builder(mMediaProjection)
                        .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                        .addMatchingUsage(AudioAttributes.USAGE_GAME)
                        .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN).build());
            } else {
                builder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
            }
            mAudioRecord = builder.build();
            // Checked after build and again after startRecording; either failure releases the
            // recorder before returning the open error.
            if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                release();
                return EngError.ERR_RECORD_OPEN;
            }
            mAudioRecord.startRecording();
            if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                release();
                return EngError.ERR_RECORD_OPEN;
            }
        } catch (RuntimeException e) {
            // Building or starting can throw at run time; the recorder is released and the same
            // open error returned.
            LogUtils.e(TAG, "open: " + LogUtils.getCause(e));
            release();
            return EngError.ERR_RECORD_OPEN;
        }
        if (mCacheFile != null) {
            try {
                mCache = new RandomAccessFile(mCacheFile, "rw");
                // Truncates any earlier recording before the placeholder header is written.
                mCache.setLength(0);
                mCacheBytes = 0;
                mCache.write(wavHeader(SAMPLE_RATE, 0));
            } catch (IOException e) {
                LogUtils.e(TAG, "cache: " + LogUtils.getCause(e));
                // release also stops the recorder that is already running, and sRecording stays
                // unchanged because mStarted was never set.
                release();
                return EngError.ERR_RECORD_CACHE_FILE;
            }
        }
        mStarted = true;
        sRecording.incrementAndGet();
        return EngError.ERR_NONE;
    }

    /**
     * Reads samples; the count read, 0 when none are ready, negative on failure.
     */
    public int read(short[] buffer) {
        // Reads the field once so the null check and the read use the same instance; the blocking
        // read runs outside the lock.
        AudioRecord audioRecord = mAudioRecord;
        if (audioRecord == null) {
            return AudioRecord.ERROR_INVALID_OPERATION;
        }
        int count = audioRecord.read(buffer, 0, buffer.length);
        if (count > 0 && mCache != null) {
            // Each sample becomes two little-endian bytes, as WAV expects. For example, 1600
            // samples give 3200 bytes and add 3200 to mCacheBytes.
            ByteBuffer bytes = ByteBuffer.allocate(count * 2).order(ByteOrder.LITTLE_ENDIAN);
            bytes.asShortBuffer().put(buffer, 0, count);
            synchronized (this) {
                // Checked again under the lock because stop may have closed and cleared the file
                // since the first check.
                if (mCache != null) {
                    try {
                        mCache.write(bytes.array());
                        mCacheBytes += count * 2;
                    } catch (IOException e) {
                        return AudioRecord.ERROR;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Stops recording and completes the cache file.
     */
    public synchronized void stop() {
        if (mStarted) {
            mStarted = false;
            sRecording.decrementAndGet();
        }
        if (mCache != null) {
            try {
                // Overwrites the placeholder header in place; a failure here is only logged, and
                // the file is still closed.
                mCache.seek(0);
                mCache.write(wavHeader(SAMPLE_RATE, mCacheBytes));
            } catch (IOException e) {
                LogUtils.e(TAG, "cache: " + LogUtils.getCause(e));
            }
        }
        release();
    }

    private void release() {
        if (mAudioRecord != null) {
            try {
                // Also reached from start's failure paths, where stop can throw
                // IllegalStateException; the recorder is released either way.
                mAudioRecord.stop();
            } catch (IllegalStateException ignored) {
                // never started
            }
            mAudioRecord.release();
            mAudioRecord = null;
        }
        if (mCache != null) {
            try {
                mCache.close();
            } catch (IOException ignored) {
                // nothing more to write
            }
            mCache = null;
        }
    }

    /**
     * The 44-byte header of a mono 16-bit PCM WAV file with pcmBytes of samples.
     */
    public static byte[] wavHeader(int sampleRate, int pcmBytes) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 plus the data size because it counts everything after its own first
        // 8 bytes. Format 1 is PCM, with one channel, a byte rate of sampleRate * 2, block align 2
        // and 16 bits. For 16000 Hz and 32000 data bytes, the RIFF size is 32036 and the byte rate
        // 32000.
        header.put("RIFF".getBytes()).putInt(36 + pcmBytes).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(pcmBytes);
        return header.array();
    }
}
