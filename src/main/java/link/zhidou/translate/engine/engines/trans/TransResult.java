/*
 * Carries one text-translation outcome. The first obtain fills the inherited step and engine code
 * plus the source text, translation, both languages and the final flag. The error overload builds
 * on it with an empty translation and isFinal set, then attaches the error. Neither factory
 * touches key, so callers that need it assign it after obtain.
 */
package link.zhidou.translate.engine.engines.trans;

import link.zhidou.translate.engine.EngError;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.engines.BaseEngine;
import link.zhidou.translate.engine.engines.BaseResult;

/**
 * 文本翻译结果。
 */
public class TransResult extends BaseResult {

    public String orig;
    public String result;
    public Language langOrig;
    public Language langTrans;
    public boolean isFinal;
    /**
     * 调用方给出的请求标识
     */
    public Object key;

    /**
     * Sets only the listed fields; key keeps its default of null.
     */
    public static TransResult obtain(int step, String orig, String result, Language langOrig, Language langTrans,
                                     String engineCode, boolean isFinal) {
        TransResult transResult = new TransResult();
        transResult.step = step;
        transResult.orig = orig;
        transResult.result = result;
        transResult.langOrig = langOrig;
        transResult.langTrans = langTrans;
        transResult.engineCode = engineCode;
        transResult.isFinal = isFinal;
        return transResult;
    }

    /**
     * A failed translation (step 20030) of the text.
     */
    public static TransResult obtain(EngError error, String orig, Language langOrig, Language langTrans, String engineCode) {
        // Passes an empty string rather than null as the translation, and true for isFinal, so a
        // failure is always a finished result.
        TransResult transResult = obtain(BaseEngine.STEP_TRANS_ERROR, orig, "", langOrig, langTrans, engineCode, true);
        transResult.error = error;
        return transResult;
    }

    @Override
    public String toString() {
        return super.toString() + "{" + langOrig + "->" + langTrans + ", orig=" + orig + ", result=" + result
                + ", isFinal=" + isFinal + ", key=" + key + "}";
    }
}
