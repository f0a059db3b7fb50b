package link.zhidou.zdlibrary.sco;

import android.content.Context;
import android.media.AudioManager;

import link.zhidou.zdlibrary.log.LogUtils;

/**
 * Audio routing of the process (speaker, Bluetooth SCO).
 */
public final class AudioControl {
    private static AudioManager sAudioManager;

    private AudioControl() {
    }

    /**
     * Takes the process's audio manager; called once at start-up.
     */
    public static void init(Context context) {
        sAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        LogUtils.d("AudioControl", "init, mode: " + (sAudioManager == null ? -1 : sAudioManager.getMode())
                + ", sco: " + (sAudioManager != null && sAudioManager.isBluetoothScoOn()));
    }
}
