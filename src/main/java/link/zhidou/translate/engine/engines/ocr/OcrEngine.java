package link.zhidou.translate.engine.engines.ocr;

import java.io.File;

import io.reactivex.Flowable;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.engines.CredentialProvider;

/**
 * 图片文字识别引擎。
 */
public interface OcrEngine {

    /**
     * Cold stream: 40010 when the image is accepted, 40020 with lines and their positions, or
     * 40040 with the error set.
     */
    Flowable<OcrResult> startOcr(CredentialProvider credentialProvider, Language langOrig, Language langTrans,
                                 File image, boolean collectUsageData);
}
