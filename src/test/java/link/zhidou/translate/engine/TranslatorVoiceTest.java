/*
 * Tests speech-to-text jobs by feeding the microphone with audio the Translator's own TTS
 * produced, through speech and speakIntoMic of the base class. Listening steps begin at 10010:
 * volume at 10030, partial and final text at 10050, the finished result at 10070 and the no-speech
 * error at 10080, with translation and playback steps after them when a job translates. The first
 * argument to speakIntoMic chooses whether the job can end on the silence after the speech or only
 * when the test stops it.
 */
package link.zhidou.translate.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import link.zhidou.translate.engine.engines.stt.SttEngine;
import link.zhidou.translate.engine.record.VoiceRecorder;

/**
 * Speech jobs of the Translator: what the TTS says, heard through the microphone, turns back into
 * text.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslatorVoiceTest extends TranslatorTestBase {

    @Test
    public void transcribesSpeechAndKeepsTheRecording() {
        // Silence after the speech lets the job end on its own.
        speakIntoMic(true, speech("hello world"));
        File cache = new File(mApp.getCacheDir(), "stt.wav");

        mTranslator.startStt(mCredentials, Language.en_US, false, cache, mCallback);
        await(() -> last(10070) != null);

        assertEquals(10010, (int) steps().get(0));
        assertTrue(all(10030).stream().anyMatch(e -> e.stt.volume > 0));
        // The first 10050 is a partial result; the last one is final and holds the whole text.
        assertFalse(all(10050).get(0).stt.isFinal);
        assertTrue(last(10050).stt.isFinal);
        assertEquals("hello world", last(10050).stt.result);
        assertEquals("hello world", last(10070).stt.result);
        assertEquals(Language.en_US, last(10070).stt.langOrig);
        // Longer than the 44-byte header plus two bytes per sample of the speech, so the recording
        // holds all of the spoken audio.
        assertTrue(cache.length() > 44 + speech("hello world").length * 2);
    }

    @Test
    public void silenceEndsInNoSpeech() {
        // Nothing queued: the source returns silence from the start.
        mTranslator.startStt(mCredentials, Language.en_US, false, null, mCallback);
        await(() -> last(10080) != null);

        assertEquals(EngError.ERR_STT_NOT_SPEAKING, last(10080).error);
        assertNull(last(10050));
    }

    @Test
    public void pressToTalkTranslatesWhatWasSaidWhenListeningStops() {
        // After the phrase the microphone gives nothing, so only stopListening can end the job.
        speakIntoMic(false, speech("thank you"));

        mTranslator.startVoiceTranslate(mCredentials, Language.en_US, Language.zh_CN, false, true, true, null, mCallback,
                SttEngine.Mode.HUMAN_CONTROL);
        // While listening continues the text arrives at 10050, but there is no 10070 yet and the
        // recorder keeps running.
        await(() -> last(10050) != null && "thank you".equals(last(10050).stt.result));
        assertTrue(VoiceRecorder.isRecording());
        assertNull(last(10070));

        mTranslator.stopListening();
        await(() -> last(30030) != null);
        List<Integer> steps = steps();
        // From 10070 on, stopping yields the result, its translation and its playback, in that
        // order.
        assertEquals(Arrays.asList(10070, 20020, 30020, 30030), steps.subList(steps.indexOf(10070), steps.size()));
        assertEquals("谢谢", last(20020).trans.result);
        assertEquals(Language.zh_CN, last(20020).trans.langTrans);
        assertFalse(VoiceRecorder.isRecording());
    }

    @Test
    public void longRecordingTranslatesEachSentenceIntoTheOtherLanguage() {
        // Two sentences, one in each language of the pair, with a second of silence between them.
        speakIntoMic(true, speech("good morning"), silence(1000), speech("谢谢"));

        mTranslator.startRecordAndTrans(mCredentials, new Language[]{Language.en_US, Language.zh_CN}, Language.none_none, null,
                mCallback, SttEngine.Mode.HUMAN_CONTROL, true, null);
        // Step 99999 is awaited as the end of the whole job.
        await(() -> last(99999) != null);

        List<Event> translations = all(20020);
        assertEquals(2, translations.size());
        // Each sentence is translated into the other language of the pair.
        assertEquals("早上好", translations.get(0).trans.result);
        assertEquals(Language.zh_CN, translations.get(1).trans.langOrig);
        assertEquals("thank you", translations.get(1).trans.result);
        assertFalse(VoiceRecorder.isRecording());
    }
}
