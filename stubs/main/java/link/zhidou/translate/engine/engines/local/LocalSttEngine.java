/*
 * Stand-in for the cloud speech-to-text engines behind PolicyManager (outside services). It records
 * through the app's VoiceRecorder (AudioRecord) and decodes the tones that LocalTtsEngine speaks
 * (ToneCodec); the language of several candidates is told by the script of the text. No network.
 */
package link.zhidou.translate.engine.engines.local;

import android.content.Context;
import android.media.projection.MediaProjection;

import com.google.mlkit.nl.languageid.IdentifiedLanguage;
import com.google.mlkit.nl.languageid.LanguageIdentification;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.schedulers.Schedulers;
import link.zhidou.translate.engine.EngError;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.engines.BaseEngine;
import link.zhidou.translate.engine.engines.CredentialProvider;
import link.zhidou.translate.engine.engines.stt.SttEngine;
import link.zhidou.translate.engine.engines.stt.SttResult;
import link.zhidou.translate.engine.engines.trans.TransEngine;
import link.zhidou.translate.engine.engines.trans.TransResult;
import link.zhidou.translate.engine.record.VoiceRecorder;

/**
 * Speech recognition of tone speech from the microphone.
 */
public class LocalSttEngine extends BaseEngine implements SttEngine {

    public static final String ENGINE_CODE = "LOCAL-S";
    /**
     * Silence that ends a sentence (0.8 s).
     */
    private static final int ENDPOINT = ToneCodec.SAMPLE_RATE * 8 / 10;
    /**
     * Silence without speech that ends a session not kept until stop() (6 s).
     */
    private static final int NO_SPEECH = ToneCodec.SAMPLE_RATE * 6;
    /**
     * Samples between two volume reports (0.1 s).
     */
    private static final int VOLUME_EVERY = ToneCodec.SAMPLE_RATE / 10;

    private final TransEngine mTransEngine;
    private volatile boolean[] mStopFlag;

    public LocalSttEngine(Context context, TransEngine transEngine) {
        super(context);
        mTransEngine = transEngine;
    }

    @Override
    public Flowable<SttResult> startStt(CredentialProvider credentialProvider, Language[] langs, File cache, Mode mode,
                                        MediaProjection mediaProjection) {
        boolean freeTalk = mode == Mode.FREE_TALK;
        return listen(langs, cache, mediaProjection, freeTalk, freeTalk, freeTalk && langs.length > 1, !freeTalk);
    }

    @Override
    public Flowable<SttResult> startRealtimeTranscribe(CredentialProvider credentialProvider, Language[] langs, File cache,
                                                       Mode mode, MediaProjection mediaProjection) {
        return listen(langs, cache, mediaProjection, true, mode == Mode.FREE_TALK, false, false);
    }

    @Override
    public Flowable<SttResult> startRecordStt(CredentialProvider credentialProvider, Language lang, File cache) {
        return listen(new Language[]{lang}, cache, null, true, true, false, true);
    }

    @Override
    public void stop() {
        boolean[] stopFlag = mStopFlag;
        if (stopFlag != null) {
            stopFlag[0] = true;
        }
    }

    /**
     * @param continuous one sentence after another, else one sentence
     * @param untilStop  listening goes on through any silence until stop(), else a long silence ends it
     * @param translate  each sentence also translated into the other candidate
     * @param ends       the session, once over, ends with one 10070 holding its last sentence
     */
    private Flowable<SttResult> listen(Language[] langs, File cache, MediaProjection mediaProjection,
                                       boolean continuous, boolean untilStop, boolean translate, boolean ends) {
        return Flowable.<SttResult>create(emitter -> {
            boolean[] stopFlag = new boolean[1];
            mStopFlag = stopFlag;
            emitter.setCancellable(() -> stopFlag[0] = true);
            VoiceRecorder recorder = new VoiceRecorder(cache, mediaProjection);
            EngError error = recorder.start();
            if (error != EngError.ERR_NONE) {
                emitter.onNext(SttResult.obtain(STEP_STT_ERROR, error, langs[0], ENGINE_CODE));
                emitter.onComplete();
                return;
            }
            try {
                record(emitter, recorder, stopFlag, langs, continuous, untilStop, translate, ends);
            } finally {
                recorder.stop();
            }
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io());
    }

    private void record(FlowableEmitter<SttResult> emitter, VoiceRecorder recorder, boolean[] stopFlag, Language[] langs,
                        boolean continuous, boolean untilStop, boolean translate, boolean ends) {
        emitter.onNext(SttResult.obtain(STEP_STT_START, EngError.ERR_NONE, langs[0], ENGINE_CODE));
        ToneCodec.Decoder decoder = new ToneCodec.Decoder();
        short[] buffer = new short[ToneCodec.SYMBOL];
        short[] volumeBuffer = new short[VOLUME_EVERY];
        int volumeCount = 0;
        String partial = "";
        SttResult sentence = null;
        boolean heard = false;
        while (!stopFlag[0] && !emitter.isCancelled()) {
            int count = recorder.read(buffer);
            if (count < 0) {
                emitter.onNext(SttResult.obtain(STEP_STT_ERROR, EngError.ERR_RECORD_OTHER, langs[0], ENGINE_CODE));
                return;
            }
            if (count == 0) {
                try {
                    // Real time: the app's clock does not move while the microphone has nothing yet.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            decoder.feed(buffer, count);
            int copy = Math.min(count, VOLUME_EVERY - volumeCount);
            System.arraycopy(buffer, 0, volumeBuffer, volumeCount, copy);
            volumeCount += copy;
            if (volumeCount == VOLUME_EVERY) {
                SttResult level = SttResult.obtain(STEP_STT_VOLUME, EngError.ERR_NONE, langs[0], ENGINE_CODE);
                level.volume = ToneCodec.volume(volumeBuffer, volumeCount);
                emitter.onNext(level);
                volumeCount = 0;
            }
            String text = decoder.text();
            if (!text.equals(partial)) {
                partial = text;
                emitter.onNext(result(text, false, langs));
            }
            if (decoder.hasSpeech() && decoder.silentSamples() >= ENDPOINT) {
                sentence = finish(emitter, decoder, langs, translate);
                partial = "";
                heard = true;
                if (!continuous) {
                    break;
                }
            } else if (!untilStop && !decoder.hasSpeech() && decoder.silentSamples() >= NO_SPEECH) {
                if (!heard) {
                    emitter.onNext(SttResult.obtain(STEP_STT_ERROR, EngError.ERR_STT_NOT_SPEAKING, langs[0], ENGINE_CODE));
                    return;
                }
                break;
            }
        }
        if (decoder.hasSpeech()) {
            sentence = finish(emitter, decoder, langs, translate);
        }
        if (ends) {
            SttResult end = sentence != null ? result(sentence.result, true, langs) : result("", true, langs);
            end.step = STEP_STT_END;
            emitter.onNext(end);
        }
    }

    /**
     * Emits the final result of the sentence heard.
     */
    private SttResult finish(FlowableEmitter<SttResult> emitter, ToneCodec.Decoder decoder, Language[] langs,
                             boolean translate) {
        SttResult sentence = result(decoder.takeText(), true, langs);
        if (translate) {
            Language target = sentence.langOrig == langs[0] ? langs[1] : langs[0];
            TransResult transResult = mTransEngine.translate(null, sentence.langOrig, target, sentence.result)
                    .blockingFirst();
            if (transResult.step == STEP_TRANS_RESULT) {
                sentence.translation = transResult.result;
                sentence.langTrans = target;
            }
        }
        emitter.onNext(sentence);
        return sentence;
    }

    private SttResult result(String text, boolean isFinal, Language[] langs) {
        SttResult sttResult = SttResult.obtain(STEP_STT_RESULT, EngError.ERR_NONE, identify(text, langs), ENGINE_CODE);
        sttResult.result = text;
        sttResult.isFinal = isFinal;
        return sttResult;
    }

    /**
     * The candidate the text is written in; the first one when none fits.
     */
    private static Language identify(String text, Language[] langs) {
        if (langs.length == 1 || text.isEmpty()) {
            return langs[0];
        }
        List<String> tags = new ArrayList<>();
        LanguageIdentification.getClient().identifyPossibleLanguages(text).addOnSuccessListener(identified -> {
            for (IdentifiedLanguage language : identified) {
                tags.add(language.getLanguageTag());
            }
        });
        List<Language> candidates = Arrays.asList(langs);
        Language language = Language.fromBCP47LanguageCode(tags, candidates);
        return candidates.contains(language) ? language : langs[0];
    }
}
