package link.zhidou.translate.engine.engines.trans;

import io.reactivex.Flowable;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.engines.CredentialProvider;

/**
 * 文本翻译引擎。
 */
public interface TransEngine {

    /**
     * Cold stream of one result: 20020 with the translation, or 20030 with the error set.
     */
    Flowable<TransResult> translate(CredentialProvider credentialProvider, Language from, Language to, String text);
}
