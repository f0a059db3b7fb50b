package app.belreria;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * A tab of the free-talk, recording and camera area opened with the device signed in and the
 * permissions granted; the microphone carries what the test says in the local engines' tone speech.
 */
public abstract class RecTestBase extends TabTestBase {
    /** Channels showing the free-talk (video calls), recording and camera tabs. */
    protected static final String FREE_TALK_DEVICE = "AA:BB:CC:DD:EE:01";
    protected static final String RECORD_DEVICE = "AA:BB:CC:DD:EE:06";
    protected static final String CAMERA_DEVICE = "AA:BB:CC:DD:EE:07";

    /**
     * Signs in the device, on a phone with Google's speech service, and taps the tab its channel
     * shows.
     */
    @SuppressWarnings("unchecked")
    protected <F extends Fragment> F openTab(String device, int tabId, int containerId) {
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        ResolveInfo speech = new ResolveInfo();
        speech.serviceInfo = new ServiceInfo();
        speech.serviceInfo.packageName = "com.google.android.googlequicksearchbox";
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent("android.speech.RecognitionService"), speech);
        loginDevice(device, "TT-Talk K1");
        openTab(tabId);
        org.junit.Assert.assertTrue("tab hidden", shown(mMain.findViewById(tabId)));
        return (F) mMain.getSupportFragmentManager().findFragmentById(containerId);
    }

    /**
     * The microphone says the sentences, a second apart, then stays silent (or, silentAfter false,
     * delivers nothing more).
     */
    protected static void say(boolean silentAfter, String... sentences) throws Exception {
        say(1, silentAfter, sentences);
    }

    /**
     * The same with a pause of this many seconds between the sentences.
     */
    protected static void say(int pause, boolean silentAfter, String... sentences) throws Exception {
        Method encode = Class.forName("link.zhidou.translate.engine.engines.local.ToneCodec").getDeclaredMethod("encode", String.class);
        encode.setAccessible(true);
        short[] joined = new short[0];
        for (String sentence : sentences) {
            short[] pcm = (short[]) encode.invoke(null, sentence);
            int at = joined.length == 0 ? 0 : joined.length + pause * 16000;
            joined = Arrays.copyOf(joined, at + pcm.length);
            System.arraycopy(pcm, 0, joined, at, pcm.length);
        }
        final short[] all = joined;
        int[] pos = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                synchronized (pos) {
                    int n = Math.min(size, all.length - pos[0]);
                    if (n <= 0) {
                        Arrays.fill(data, offset, offset + size, (short) 0);
                        return silentAfter ? size : 0;
                    }
                    System.arraycopy(all, pos[0], data, offset, n);
                    pos[0] += n;
                    return n;
                }
            }
        });
    }

    /**
     * The microphone fails on its next read.
     */
    protected static void micFails() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                return android.media.AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
    }

    /**
     * Waits (real time, the clock stands) for the engines' work to show on the main thread.
     */
    protected void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            org.junit.Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    protected void tap(View v) {
        v.performClick();
        idle();
    }

    /**
     * Taps the view with this id in the latest dialog.
     */
    protected void tapInDialog(int id) {
        tap(ShadowDialog.getLatestDialog().findViewById(id));
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected Intent nextStarted() {
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        return intent != null ? intent : shadowOf(mApp).getNextStartedActivity();
    }
}
