/*
 * A process-wide singleton keeps at most one MediaPlayer. play stops the previous one, prepares
 * the new one asynchronously and starts it when ready; completion, error and setup failure each
 * release it and notify the listener. release clears mPlayer only when it still points at the
 * released player, so a late callback from an old player never drops the current one.
 */
package link.zhidou.zdlibrary.player;

import android.content.Context;
import android.media.MediaPlayer;

import link.zhidou.zdlibrary.log.LogUtils;

/**
 * Plays one audio file at a time.
 */
public class MediaPlayerUtils {

    public static final String TAG = "MediaPlayerUtils";

    /**
     * Playback events; none is sent for a playback ended with {@link #stop()}.
     */
    public interface OnPlayListener {

        void onStart();

        void onCompletion();

        void onError(String msg);
    }

    private static MediaPlayerUtils sInstance;

    private MediaPlayer mPlayer;

    public static synchronized MediaPlayerUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MediaPlayerUtils();
        }
        return sInstance;
    }

    private MediaPlayerUtils() {
    }

    /**
     * Stops what plays and plays the file at path.
     */
    public synchronized void play(String path, OnPlayListener listener) {
        // Stopping first keeps only one player alive.
        stop();
        MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        // prepareAsync calls back here when ready; playback starts, then onStart.
        player.setOnPreparedListener(mp -> {
            mp.start();
            if (listener != null) {
                listener.onStart();
            }
        });
        player.setOnCompletionListener(mp -> {
            release(mp);
            if (listener != null) {
                listener.onCompletion();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            release(mp);
            if (listener != null) {
                listener.onError("play error " + what + "/" + extra);
            }
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            LogUtils.e(TAG, "play " + path + ": " + LogUtils.getCause(e));
            // setDataSource or prepareAsync threw, so the player is freed and onError gets the
            // stack trace.
            release(player);
            if (listener != null) {
                listener.onError(LogUtils.getCause(e));
            }
        }
    }

    /**
     * Stops playback.
     */
    public synchronized void stop() {
        if (mPlayer != null) {
            try {
                // stop throws IllegalStateException in states such as still preparing; the player
                // is released either way.
                mPlayer.stop();
            } catch (IllegalStateException ignored) {
                // not prepared yet
            }
            release(mPlayer);
        }
    }

    private synchronized void release(MediaPlayer player) {
        player.release();
        // Only the current player is cleared; the old one released from its own callback leaves a
        // newer mPlayer in place.
        if (mPlayer == player) {
            mPlayer = null;
        }
    }
}
