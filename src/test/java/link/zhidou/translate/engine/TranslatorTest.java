/*
 * Drives Translator jobs through the callback recorder, fake player and microphone of
 * TranslatorTestBase, advancing Robolectric's main looper with idle and await. Each job reports
 * numbered steps, and the tests compare the sequence of steps and the last event of one step. Step
 * 20020 carries a translation, 30030 ends speech playback, 30040 reports a speech error, 40030
 * holds a photo result and 40040 its failure, while 0 is the report of a stop. Photos are drawn by
 * TestImages as one QR code per line, 200 wide and 300 tall.
 */
package link.zhidou.translate.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.subscribers.TestSubscriber;
import link.zhidou.appdata.CacheStrategy;
import link.zhidou.appdata.DataManager;
import link.zhidou.free.talk.utils.TestImages;
import link.zhidou.translate.engine.engines.ocr.OcrResult;
import link.zhidou.translate.engine.engines.trans.TransResult;
import link.zhidou.translate.engine.record.VoiceRecorder;
import stubs.backend.BackendServer;

/**
 * Text, speech output, photo and control jobs of the Translator.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslatorTest extends TranslatorTestBase {

    @Test
    public void bootNeedsALoggedInDeviceAndResetForgetsIt() throws Exception {
        // Before any device login boot fails with ERR_DEVICE_ILLEGAL and the translator stays not
        // ready.
        assertEquals(EngError.ERR_DEVICE_ILLEGAL, mTranslator.boot().blockingGet());
        assertFalse(mTranslator.isReady());

        BackendServer server = BackendServer.start();
        try {
            // Logging the device in against the local server is what lets the next boot succeed.
            DataManager.from(mApp).deviceLogin("kb", "AABBCCDDEE01", "TT-Talk K1", CacheStrategy.NETWORK_PRIOR).blockingGet();
            assertEquals(EngError.ERR_NONE, mTranslator.boot().blockingGet());
            assertTrue(mTranslator.isReady());
        } finally {
            server.stop();
        }
        // Once ready, boot does not ask the backend again, until reset.
        assertEquals(EngError.ERR_NONE, mTranslator.boot().blockingGet());
        // After reset isReady is false again.
        mTranslator.reset();
        assertFalse(mTranslator.isReady());
    }

    @Test
    public void translatesATextAndSpeaksTheResult() {
        mTranslator.startTrans(mCredentials, Language.en_US, Language.zh_CN, false, true, "hello world", mCallback);
        await(() -> last(30030) != null);

        // The translation arrives first, then the playback steps; one played file means the result
        // was spoken once.
        assertEquals(Arrays.asList(20020, 30020, 30030), steps());
        assertEquals("hello world", last(20020).trans.orig);
        assertEquals("你好世界", last(20020).trans.result);
        assertEquals(1, mPlayed.size());

        // A target without speech: the translation comes, then ERR_TTS_NOT_SUPPORT.
        mEvents.clear();
        // kk_KZ has a translation but no speech.
        mTranslator.startTrans(mCredentials, Language.en_US, Language.kk_KZ, false, true, "thank you", mCallback);
        await(() -> last(30040) != null);
        assertEquals("рахмет", last(20020).trans.result);
        assertEquals(EngError.ERR_TTS_NOT_SUPPORT, last(30040).error);
        // mPlayed still holds one file, the one from the first job, so nothing was played for the
        // second.
        assertEquals(1, mPlayed.size());
    }

    @Test
    public void detectsTheLanguageAndTranslatesIntoTheOtherOne() {
        Language[] pair = {Language.en_US, Language.zh_CN};
        // Chinese text is detected as zh_CN, translated into the other member of the pair, en_US,
        // and the key passed in comes back on the result.
        mTranslator.startAutoTrans(mCredentials, "clip", pair, false, false, "谢谢", mCallback);
        await(() -> last(20020) != null);
        TransResult result = last(20020).trans;
        assertEquals(Language.zh_CN, result.langOrig);
        assertEquals(Language.en_US, result.langTrans);
        assertEquals("thank you", result.result);
        assertEquals("clip", result.key);

        mEvents.clear();
        mTranslator.startAutoTrans(mCredentials, "clip", pair, false, false, "Good morning, friend", mCallback);
        await(() -> last(20020) != null);
        // English input goes the other way, into zh_CN.
        assertEquals("早上好, 朋友", last(20020).trans.result);
    }

    @Test
    public void tellsTwoLanguagesOfOneScriptApart() {
        // French and Spanish share the Latin script with English, so detection must tell each pair
        // apart beyond the script.
        for (Language other : new Language[]{Language.fr_FR, Language.es_ES}) {
            Language[] pair = {Language.en_US, other};
            String[] texts = {"hello my friend", other == Language.fr_FR ? "bonjour mon ami" : "hola mi amigo"};
            for (int i = 0; i < 2; i++) {
                mEvents.clear();
                mTranslator.startAutoTrans(mCredentials, "clip", pair, false, false, texts[i], mCallback);
                await(() -> last(20020) != null);
                // Text i is in pair[i], and its expected translation is the other text, texts[1 -
                // i].
                assertEquals(pair[i], last(20020).trans.langOrig);
                assertEquals(texts[1 - i], last(20020).trans.result);
            }
        }
    }

    @Test
    public void speaksATextUnlessTheLanguageHasNoSpeech() {
        mTranslator.startTts(mCredentials, Language.en_US, false, "hello", mCallback);
        await(() -> last(30030) != null);
        // Without a translation only the playback steps are reported.
        assertEquals(Arrays.asList(30020, 30030), steps());
        assertEquals(1, mPlayed.size());

        mEvents.clear();
        mTranslator.startTts(mCredentials, Language.kk_KZ, false, "сәлем", mCallback);
        // One idle is enough: the language without speech fails at 30040 before any playback, so
        // mPlayed keeps the single earlier file.
        idle();
        assertEquals(Arrays.asList(30040), steps());
        assertEquals(EngError.ERR_TTS_NOT_SUPPORT, last(30040).error);
        assertEquals(1, mPlayed.size());
    }

    @Test
    public void photoIsTranslatedLineByLineIntoOneResult() throws Exception {
        // Three lines in a 300-pixel tall photo give each QR code its own 100-pixel band.
        mTranslator.startOcrAndTrans(mCredentials, Language.en_US, Language.zh_CN, photo("hello", "thank you", "world"),
                mCallback);
        await(() -> last(40030) != null);

        assertEquals(Arrays.asList(40010, 40020, 40030), steps());
        OcrResult result = last(40030).ocr;
        assertEquals(Arrays.asList("hello", "thank you", "world"), result.lines);
        assertEquals(Arrays.asList("你好", "谢谢", "世界"), result.lineTransResults);
        // The whole translation joins the line translations, each followed by a newline, the last
        // one included.
        assertEquals("你好\n谢谢\n世界\n", result.transResult);
        // The middle line's box lies in the middle third of the picture.
        List<Point> box = result.linePositions.get(1);
        assertTrue(box.get(0).y > 100 && box.get(2).y < 200 && box.get(0).x < box.get(2).x);
    }

    @Test
    public void aLineThatFailsToTranslateStaysEmptyAndAnUnreadableImageFails() throws Exception {
        // The blank middle line gets an empty translation while its neighbours still translate,
        // and the job still ends at 40030.
        mTranslator.startOcrAndTrans(mCredentials, Language.en_US, Language.zh_CN, photo("hello", " ", "world"), mCallback);
        await(() -> last(40030) != null);
        assertEquals(Arrays.asList("你好", "", "世界"), last(40030).ocr.lineTransResults);

        mEvents.clear();
        // A file with a png name but text content that cannot be decoded as a picture.
        File notAnImage = new File(mApp.getCacheDir(), "note.png");
        Files.write(notAnImage.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        mTranslator.startOcrAndTrans(mCredentials, Language.en_US, Language.zh_CN, notAnImage, mCallback);
        await(() -> last(40040) != null);
        assertEquals(EngError.ERR_OCR_UNKNOWN, last(40040).error);
        // A failed photo job never reports 40030.
        assertNull(last(40030));
    }

    @Test
    public void playsAFileUntilEverythingStops() throws Exception {
        // The base class reads this file back as the 32000 zero bytes after the header, that is
        // 16000 samples.
        File file = new File(mApp.getFilesDir(), "record.wav");
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file.toPath()))) {
            out.write(VoiceRecorder.wavHeader(16000, 32000));
            out.write(new byte[32000]);
        }
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Keeps each MediaPlayer's shadow as it is created, so its state can be inspected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        mTranslator.startPlayFile(file);
        await(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(16000, mPlayed.get(0).length);

        mTranslator.stopAll();
        // stopAll takes the player to END, the released state.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void stopAllAndThePartialStops() {
        // stopTts ends playback; the callback hears ERR_STOP_ALL instead of the end of playback.
        mTranslator.startTts(mCredentials, Language.en_US, false, "hello world", mCallback);
        await(() -> last(30020) != null);
        mTranslator.stopTts();
        // Five seconds of looper time give any pending end-of-playback report the chance to fire;
        // only the stop event arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList(30020, 0), steps());
        assertEquals(EngError.ERR_STOP_ALL, mEvents.get(1).error);

        // stopTrans drops a translation on its way.
        mEvents.clear();
        mTranslator.startTrans(mCredentials, Language.en_US, Language.zh_CN, false, false, "hello", mCallback);
        // Stopping right after the start, before the looper runs, leaves only the stop event.
        mTranslator.stopTrans();
        idle();
        assertEquals(Arrays.asList(0), steps());

        // stopOcr does nothing without a photo, and stops a running one.
        mEvents.clear();
        mTranslator.stopOcr();
        assertTrue(mEvents.isEmpty());
        // A job on a file that does not exist is stopped before it can fail, so the stop event is
        // the only report.
        mTranslator.startOcrAndTrans(mCredentials, Language.en_US, Language.zh_CN, new File("missing.png"), mCallback);
        mTranslator.stopOcr();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(0), steps());

        // stopAll ends listening and releases the microphone.
        speakIntoMic(false);
        // Null cache file and null callback: only the recorder state is watched here.
        mTranslator.startStt(mCredentials, Language.en_US, false, null, null);
        await(VoiceRecorder::isRecording);
        mTranslator.stopAll();
        await(() -> !VoiceRecorder.isRecording());

        // Listening that the callback starts when it hears the stop is ended by the next stopAll.
        mTranslator.startTts(mCredentials, Language.en_US, false, "hello", (error, step, s, t, ts, o) -> {
            if (error == EngError.ERR_STOP_ALL) {
                mTranslator.startStt(mCredentials, Language.en_US, false, null, null);
            }
        });
        mTranslator.stopAll();
        // The first stopAll set that listening going; a second stopAll must still end it.
        await(VoiceRecorder::isRecording);
        mTranslator.stopAll();
        await(() -> !VoiceRecorder.isRecording());
    }

    @Test
    public void rawTranslationStreamCarriesTheKey() {
        // test() subscribes a TestSubscriber; the emitted result is the same object the callback
        // got at 20020 and carries the key k1.
        TestSubscriber<TransResult> subscriber = mTranslator.transPublisher(mCredentials, Language.zh_CN, Language.en_US, false,
                "你好世界", mCallback, true, "k1").test();
        idle();
        subscriber.assertComplete();
        TransResult result = subscriber.values().get(0);
        assertEquals("hello world", result.result);
        assertEquals("k1", result.key);
        assertEquals(result, last(20020).trans);

        // Empty text with no callback still delivers one value, marked with step 20030 and
        // ERR_TRANS_UNKNOWN.
        subscriber = mTranslator.transPublisher(mCredentials, Language.zh_CN, Language.en_US, false, "", null, true, "k2").test();
        idle();
        TransResult failed = subscriber.values().get(0);
        assertEquals(20030, failed.step);
        assertEquals(EngError.ERR_TRANS_UNKNOWN, failed.error);
    }

    @Test
    public void textIsNormalisedBeforeTranslation() {
        // Tabs become spaces, the run of line breaks after b becomes a space and a full stop,
        // doubled spaces collapse and the trailing space goes.
        assertEquals("a b .c d", BaseTranslator.standardTranslateText("a\tb\r\n\nc  d "));
    }

    /**
     * Each call rewrites the same photo.png in the cache directory, 200 wide and 300 tall.
     */
    private File photo(String... lines) throws Exception {
        return TestImages.photo(new File(mApp.getCacheDir(), "photo.png"), 200, 300, lines);
    }
}
