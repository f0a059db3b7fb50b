/*
 * Describes one speech-synthesis playback event. obtain records the step, text, language and
 * engine code, and the error overload reuses it with the error step before attaching the error.
 */
package link.zhidou.translate.engine.engines.tts;

import link.zhidou.translate.engine.EngError;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.engines.BaseEngine;
import link.zhidou.translate.engine.engines.BaseResult;

/**
 * 语音合成播放结果。
 */
public class TtsResult extends BaseResult {

    public String text;
    public Language lang;

    public static TtsResult obtain(int step, String text, Language lang, String engineCode) {
        TtsResult ttsResult = new TtsResult();
        ttsResult.step = step;
        ttsResult.text = text;
        ttsResult.lang = lang;
        ttsResult.engineCode = engineCode;
        return ttsResult;
    }

    /**
     * A failure (step 30040).
     */
    public static TtsResult obtain(EngError error, String text, Language lang, String engineCode) {
        // The error is assigned after obtain because the base factory takes no error parameter.
        TtsResult ttsResult = obtain(BaseEngine.STEP_TTS_ERROR, text, lang, engineCode);
        ttsResult.error = error;
        return ttsResult;
    }
}
