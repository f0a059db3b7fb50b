package link.zhidou.translate.engine.engines.tts;

import io.reactivex.Flowable;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.engines.CredentialProvider;

/**
 * 语音合成并播放的引擎。
 */
public interface TtsEngine {

    /**
     * Cold stream: 30020 when playback starts, 30030 when it ends, or 30040 with the error set.
     * Disposing it stops playback.
     */
    Flowable<TtsResult> startTts(CredentialProvider credentialProvider, String text, Language lang);

    /**
     * Stops playback; the running stream completes.
     */
    void stopTts();
}
