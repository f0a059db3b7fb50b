/*
 * Gives every Translator test a fresh singleton and three fakes wired through Robolectric shadows.
 * The callback appends each report to mEvents, which steps, last and all then search by step
 * number. The media info provider reads the played file's samples into mPlayed and derives a
 * duration from their count, while the AudioRecord source hands out the samples queued by
 * speakIntoMic. Tests move time with idle or await, and the lists are copy-on-write so they can be
 * iterated while reports are still being added.
 */
package link.zhidou.translate.engine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import link.zhidou.free.talk.Pacer;
import link.zhidou.free.talk.ble.ProtocolKB;
import link.zhidou.translate.engine.engines.CredentialProvider;
import link.zhidou.translate.engine.engines.ocr.OcrResult;
import link.zhidou.translate.engine.engines.stt.SttResult;
import link.zhidou.translate.engine.engines.trans.TransResult;
import link.zhidou.translate.engine.engines.tts.TtsResult;

/**
 * Starts each test on a fresh Translator, records its callbacks, captures what the player plays
 * and feeds the microphone (Robolectric's MediaPlayer and AudioRecord shadows).
 */
public abstract class TranslatorTestBase {

    /**
     * One callback of the Translator.
     */
    static final class Event {
        /**
         * The error and step as reported, then the speech-to-text, translation, speech-output and
         * photo results the callback passed with them.
         */
        final EngError error;
        final int step;
        final SttResult stt;
        final TransResult trans;
        final TtsResult tts;
        final OcrResult ocr;

        Event(EngError error, int step, SttResult stt, TransResult trans, TtsResult tts, OcrResult ocr) {
            this.error = error;
            this.step = step;
            this.stt = stt;
            this.trans = trans;
            this.tts = tts;
            this.ocr = ocr;
        }
    }

    protected Application mApp;
    protected Translator mTranslator;
    /**
     * What the app hands the Translator: the device protocol's credentials.
     */
    protected CredentialProvider mCredentials;
    /**
     * Copy-on-write so await can poll it while the callback appends.
     */
    protected final List<Event> mEvents = new CopyOnWriteArrayList<>();
    protected final Translator.OnTranslateCallback mCallback =
            (error, step, s, t, ts, o) -> mEvents.add(new Event(error, step, s, t, ts, o));
    /**
     * PCM of each file the player was given.
     */
    protected final List<short[]> mPlayed = new CopyOnWriteArrayList<>();
    /**
     * Queued microphone samples and the read position, guarded by the instance lock that
     * speakIntoMic and the record source share.
     */
    private short[] mMic = new short[0];
    private int mMicPos;
    /**
     * Volatile; decides what reads past the end of mMic return.
     */
    private volatile boolean mMicSilentAfter = true;

    @Before
    public void setUpTranslator() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Clears the static mInstance by reflection so Translator.from builds a new instance
        // rather than returning the previous test's one.
        Field instance = Translator.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        mTranslator = Translator.from(mApp);
        mCredentials = new ProtocolKB(mApp, "kb").credentialProvider();
        // Every MediaPlayer data source now goes through mediaInfo, which records what was played.
        ShadowMediaPlayer.setMediaInfoProvider(this::mediaInfo);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                synchronized (TranslatorTestBase.this) {
                    // n is the number of queued samples still unread, capped at the request.
                    int n = Math.min(size, mMic.length - mMicPos);
                    if (n <= 0) {
                        Arrays.fill(data, offset, offset + size, (short) 0);
                        // Past the end the buffer is zero-filled, and the read reports either size
                        // samples of silence or 0 samples.
                        return mMicSilentAfter ? size : 0;
                    }
                    System.arraycopy(mMic, mMicPos, data, offset, n);
                    mMicPos += n;
                    return n;
                }
            }
        });
    }

    @After
    public void tearDownTranslator() {
        // Stops whatever a test left running and drains the looper before the next test replaces
        // the Translator.
        mTranslator.stopAll();
        idle();
    }

    private ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        // Matches the player's source against the files in the cache and files directories.
        for (File dir : new File[]{mApp.getCacheDir(), mApp.getFilesDir()}) {
            File[] files = dir.listFiles();
            for (File file : files == null ? new File[0] : files) {
                if (DataSource.toDataSource(file.getPath()).equals(source)) {
                    try {
                        byte[] bytes = Files.readAllBytes(file.toPath());
                        // Skips a 44-byte WAV header and reads the rest as little-endian 16-bit
                        // samples; an odd trailing byte is dropped.
                        short[] pcm = new short[(bytes.length - 44) / 2];
                        ByteBuffer.wrap(bytes, 44, pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
                        mPlayed.add(pcm);
                        // The duration assumes 16 samples per millisecond: 16000 samples give 1000
                        // ms, with no preparation delay.
                        return new ShadowMediaPlayer.MediaInfo(pcm.length / 16, 0);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        // A source not found among those files gets a fixed 100 ms and is not added to mPlayed.
        return new ShadowMediaPlayer.MediaInfo(100, 0);
    }

    /**
     * Queues sound for the microphone; after it comes silence, or (silentAfter false) nothing until
     * the test stops listening.
     */
    protected synchronized void speakIntoMic(boolean silentAfter, short[]... pcm) {
        // Joins the parts in the order given.
        short[] all = new short[0];
        for (short[] part : pcm) {
            short[] joined = Arrays.copyOf(all, all.length + part.length);
            System.arraycopy(part, 0, joined, all.length, part.length);
            all = joined;
        }
        mMicSilentAfter = silentAfter;
        // Resets the read position, so a new queue replaces any unread samples.
        mMicPos = 0;
        mMic = all;
    }

    /**
     * What the Translator's TTS says for the text.
     */
    protected short[] speech(String text) {
        // Speaks without a callback and keeps the last file the player got; stopAll and clearing
        // mPlayed leave nothing behind for the test that follows.
        mTranslator.startTts(mCredentials, Language.en_US, false, text);
        await(() -> mPlayed.size() > 0);
        short[] pcm = mPlayed.get(mPlayed.size() - 1);
        mTranslator.stopAll();
        mPlayed.clear();
        return pcm;
    }

    protected static short[] silence(int millis) {
        // 16 samples per millisecond, as mediaInfo assumes: 1000 ms gives 16000 zero samples.
        return new short[millis * 16];
    }

    protected List<Integer> steps() {
        List<Integer> steps = new ArrayList<>();
        for (Event event : mEvents) {
            steps.add(event.step);
        }
        return steps;
    }

    /**
     * The latest event of that step, or null if there is none.
     */
    protected Event last(int step) {
        Event found = null;
        for (Event event : mEvents) {
            if (event.step == step) {
                found = event;
            }
        }
        return found;
    }

    protected List<Event> all(int step) {
        List<Event> found = new ArrayList<>();
        for (Event event : mEvents) {
            if (event.step == step) {
                found.add(event);
            }
        }
        return found;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper (and its clock, paced by a Pacer) until the condition holds.
     */
    protected static void await(BooleanSupplier condition) {
        // Fails once 20 seconds of wall-clock time have passed.
        long end = System.currentTimeMillis() + 20000;
        Pacer pacer = new Pacer();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances looper time by the pacer's next step, with 50 passed to it, then sleeps 5
            // ms of wall time before checking again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pacer.next(50)));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
