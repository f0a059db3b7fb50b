package link.zhidou.translate.engine.engines.stt;

import android.media.projection.MediaProjection;

import java.io.File;

import io.reactivex.Flowable;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.engines.CredentialProvider;

/**
 * 语音转写引擎。所有流都是冷流：订阅时开始录音，最后一个结果后完成。
 */
public interface SttEngine {

    /**
     * 工作模式
     */
    enum Mode {
        /**
         * 按住说话，一句话后结束
         */
        HUMAN_CONTROL,
        /**
         * 自由对话，连续识别并给出翻译
         */
        FREE_TALK
    }

    /**
     * Recognises speech in one of the candidate languages (10010, 10030, 10050, 10070, 10080).
     * The recording is written to cache when it is given; a projection records the system audio.
     */
    Flowable<SttResult> startStt(CredentialProvider credentialProvider, Language[] langs, File cache, Mode mode,
                                 MediaProjection mediaProjection);

    /**
     * Continuous recognition, one final 10050 per sentence, until stop().
     */
    Flowable<SttResult> startRealtimeTranscribe(CredentialProvider credentialProvider, Language[] langs, File cache,
                                                Mode mode, MediaProjection mediaProjection);

    /**
     * Continuous recognition of a long recording in one language, until stop().
     */
    Flowable<SttResult> startRecordStt(CredentialProvider credentialProvider, Language lang, File cache);

    /**
     * Stops listening; what was heard is finished and the stream completes.
     */
    void stop();
}
