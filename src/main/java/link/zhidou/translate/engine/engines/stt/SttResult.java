/*
 * One event of a speech recognition: a start, a volume, a partial or final text, an end or an
 * error. It holds the recognised language and any translation the engine gave with the text.
 * obtain builds one from a step, an error and a language, and the rest is filled in afterwards.
 */
package link.zhidou.translate.engine.engines.stt;

import android.text.TextUtils;

import link.zhidou.translate.engine.EngError;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.engines.BaseResult;

/**
 * 语音转写结果。
 */
public class SttResult extends BaseResult {

    /**
     * 识别出的文字
     */
    public String result = "";
    /**
     * 是否为一句话的最终结果
     */
    public boolean isFinal;
    /**
     * 识别出的语言
     */
    public Language langOrig;
    /**
     * 引擎同时给出的翻译（可为空）及其目标语言
     */
    public String translation;
    public Language langTrans;
    /**
     * 音量 0-100（10030 阶段）
     */
    public int volume;

    /**
     * The error is stored exactly as passed, so a null argument leaves it null instead of the
     * ERR_NONE a new result starts with.
     */
    public static SttResult obtain(int step, EngError error, Language langOrig, String engineCode) {
        SttResult sttResult = new SttResult();
        sttResult.step = step;
        sttResult.error = error;
        sttResult.langOrig = langOrig;
        sttResult.engineCode = engineCode;
        return sttResult;
    }

    /**
     * True when the engine delivered a translation with the text.
     */
    public boolean isHasTranslation() {
        // Both parts are required: a translation "你好" with no langTrans, or a langTrans with an
        // empty translation, counts as no translation.
        return !TextUtils.isEmpty(translation) && langTrans != null;
    }

    public String getResult() {
        return result;
    }

    public String getTranslation() {
        return translation;
    }

    public Language getLangOrig() {
        return langOrig;
    }

    /**
     * Gives langTrans, the language of translation, not of the recognised text.
     */
    public Language getTargetLanguage() {
        return langTrans;
    }

    public String getEngineCode() {
        return engineCode;
    }

    public boolean isFinal() {
        return isFinal;
    }

    @Override
    public String toString() {
        // Leaves out langTrans, so two results differing only in target language print alike.
        return super.toString() + "{result=" + result + ", isFinal=" + isFinal + ", langOrig=" + langOrig
                + ", translation=" + translation + ", volume=" + volume + "}";
    }
}
