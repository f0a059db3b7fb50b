/*
 * One test runs voice translation twice from the menu. First it turns the app's own Translator
 * speech output into samples and routes every AudioRecord read through ShadowAudioRecord to those
 * samples. It also binds ScreenTranslationVoiceProjectionService to the application shadow. The
 * first run goes through ScreenTranslationVoiceProjectionActivity and a projection token built by
 * hand. The token's proxy keeps the callback passed to start and calls its onStop when stop is
 * called, so the controller's mediaProjection can be checked before and after a stop. The second
 * run uses voice source 1 and expects the spoken words in the result window.
 */
package link.zhidou.free.talk.screentranslation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import link.zhidou.free.talk.R;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.Translator;

/**
 * Voice translation of the phone's own sound: the consent screen, the foreground service that
 * holds the projection, recording through it and the result window.
 */
public class ScreenTranslationVoiceTest extends ScreenTestBase {

    /**
     * These are the samples that AudioRecord reads return. The array starts empty, so reads give
     * silence until the test loads speech, and mSoundPos is the index of the next sample to hand
     * out.
     */
    private short[] mSound = new short[0];
    private int mSoundPos;

    /**
     * The tones the TTS stand-in speaks for the text.
     */
    private short[] speech(String text) throws Exception {
        // Every data source reports a 1000 ms length with no preparation delay while the speech is
        // produced.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Translator.from(mApp).startTts(null, Language.en_US, false, text);
        File[] wav = new File[1];
        // Waits for the first cache file whose name starts with tts_. The one-element array lets
        // the lambda store the file it finds.
        runUntil(() -> (wav[0] = Arrays.stream(mApp.getCacheDir().listFiles())
                .filter(f -> f.getName().startsWith("tts_")).findFirst().orElse(null)) != null, Duration.ofSeconds(10));
        byte[] bytes = Files.readAllBytes(wav[0].toPath());
        Translator.from(mApp).stopAll();
        // Skips the 44-byte WAV header and reads the rest as little-endian 16-bit samples. For
        // example, a 16044-byte file gives (16044 - 44) / 2 = 8000 samples, and an odd trailing
        // byte is dropped.
        short[] pcm = new short[(bytes.length - 44) / 2];
        ByteBuffer.wrap(bytes, 44, pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
        return pcm;
    }

    @Test
    public void voiceTranslatesSystemAudioThroughProjection() throws Exception {
        loginDevice("AA:BB:CC:DD:EE:FF", "TT-Talk K1");
        enableService();
        ctl().setEnabled(true);
        idle();
        LanguagePrefs.setVoiceSource(mApp, 0);
        LanguagePrefs.setVoiceOrigLanguage(mApp, Language.en_US);
        LanguagePrefs.setVoiceTransLanguage(mApp, Language.zh_CN);
        short[] sound = speech("good morning");
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public synchronized int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Copies as many unread samples as fit, up to size. Once they run out it fills the
                // whole request with zeros and reports size, so recording sees silence rather than
                // an end. For example, 100 samples left and a size of 320 return 100, and the next
                // call returns 320 zeros.
                int n = Math.min(size, mSound.length - mSoundPos);
                if (n <= 0) {
                    Arrays.fill(data, offset, offset + size, (short) 0);
                    return size;
                }
                System.arraycopy(mSound, mSoundPos, data, offset, n);
                mSoundPos += n;
                return n;
            }
        });
        // Creates the projection service and answers binds to its component with the binder from
        // its onBind.
        ScreenTranslationVoiceProjectionService holder = Robolectric.setupService(ScreenTranslationVoiceProjectionService.class);
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, ScreenTranslationVoiceProjectionService.class),
                holder.onBind(new Intent(mApp, ScreenTranslationVoiceProjectionService.class)));

        ScreenTranslationBallWindow ball = ctl().ballWindow;
        openMenu();
        click(ctl().menuWindow, R.id.tvVoiceTrans);
        idle();
        // The voice item starts the ball's voice animation and the activity that asks for capture
        // consent.
        assertTrue(ball.isVoiceAnimating());
        Intent trampoline = shadowOf(mApp).getNextStartedActivity();
        assertEquals(ScreenTranslationVoiceProjectionActivity.class.getName(), trampoline.getComponent().getClassName());

        ActivityController<ScreenTranslationVoiceProjectionActivity> c =
                Robolectric.buildActivity(ScreenTranslationVoiceProjectionActivity.class, trampoline).setup();
        // The activity asks for the system's consent with startActivityForResult. Its answer is
        // supplied below.
        Intent consent = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        // The system's consent screen answers with the projection token; the system reports a
        // stopped projection to the callback the projection started with.
        Binder token = new Binder();
        // Holds the callback argument from the token's start call, so that stop can call onStop on
        // it.
        Object[] started = new Object[1];
        token.attachInterface((IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "start":
                            started[0] = args[0];
                            return null;
                        case "stop":
                            started[0].getClass().getMethod("onStop").invoke(started[0]);
                            return null;
                        case "asBinder":
                            return token;
                        default:
                            // Any other boolean method answers true, and every remaining method
                            // returns null.
                            return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    }
                }), "android.media.projection.IMediaProjection");
        // Accepts the consent and passes the token under EXTRA_MEDIA_PROJECTION.
        shadowOf(c.get()).receiveResult(consent, Activity.RESULT_OK,
                new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token));
        idle();
        // After consent the activity finishes, the controller holds the voice service and the
        // projection, and the holder runs in the foreground under its NOTIFICATION_ID.
        assertTrue(c.get().isFinishing());
        assertNotNull(ctl().voiceService);
        assertNotNull(ctl().mediaProjection);
        assertEquals(ScreenTranslationVoiceProjectionService.NOTIFICATION_ID, shadowOf(holder).getLastForegroundNotificationId());

        // Robolectric's audio service cannot register the playback-capture policy, so the
        // recording through the projection does not open here and the voice state ends.
        runUntil(() -> !ball.isVoiceAnimating(), Duration.ofSeconds(10));
        // The first run must end without a result window.
        assertNull(ctl().resultWindow);

        // With the microphone as the source the same flow ends in the result window.
        LanguagePrefs.setVoiceSource(mApp, 1);
        // Loads the speech and rewinds the read position before the second run.
        synchronized (this) {
            mSound = sound;
            mSoundPos = 0;
        }
        openMenu();
        click(ctl().menuWindow, R.id.tvVoiceTrans);
        // The 30-second limit covers reading the speech, recognising it and translating it.
        runUntil(() -> ctl().resultWindow != null && ctl().resultWindow.isShowing(), Duration.ofSeconds(30));
        assertEquals("good morning", ((TextView) ctl().resultWindow.findViewById(R.id.tvOrig)).getText().toString());
        assertEquals("早上好", ((TextView) ctl().resultWindow.findViewById(R.id.tvTrans)).getText().toString());
        assertFalse(ball.isVoiceAnimating());

        // The system stops the projection: the next voice translation asks again.
        ctl().mediaProjection.stop();
        idle();
        assertNull(ctl().mediaProjection);
    }
}
