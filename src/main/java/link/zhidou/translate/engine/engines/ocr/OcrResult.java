/*
 * Carries one stage of an image recognition: the image, the two languages, the recognised text
 * whole and per line with each line's polygon, and the per-line translations. obtain builds a
 * result for a step, and its error overload fixes the step at 40040. Strings and lists start
 * empty, not null.
 */
package link.zhidou.translate.engine.engines.ocr;

import android.graphics.Point;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import link.zhidou.translate.engine.EngError;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.engines.BaseEngine;
import link.zhidou.translate.engine.engines.BaseResult;

/**
 * 图片文字识别结果，及逐行翻译结果。
 */
public class OcrResult extends BaseResult {

    /**
     * 识别的图片
     */
    public File origFile;
    public Language langOrig;
    public Language langTrans;
    /**
     * 全部文字，行间以 '\n' 分隔
     */
    public String result = "";
    public List<String> lines = new ArrayList<>();
    /**
     * 每行的位置（多边形顶点，图片像素坐标）
     */
    public List<List<Point>> linePositions = new ArrayList<>();
    public List<String> lineTransResults = new ArrayList<>();
    /**
     * 逐行翻译结果，每行后接 '\n'
     */
    public String transResult = "";

    /**
     * Each call makes a new object; nothing is pooled, in line with BaseResult.recycle doing
     * nothing.
     */
    public static OcrResult obtain(int step, File origFile, Language langOrig, Language langTrans, String engineCode) {
        OcrResult ocrResult = new OcrResult();
        ocrResult.step = step;
        ocrResult.origFile = origFile;
        ocrResult.langOrig = langOrig;
        ocrResult.langTrans = langTrans;
        ocrResult.engineCode = engineCode;
        return ocrResult;
    }

    /**
     * A failure (step 40040).
     */
    public static OcrResult obtain(EngError error, File origFile, Language langOrig, Language langTrans, String engineCode) {
        // Going through the step overload gives the failure the same image, languages and engine
        // code, and then ERR_NONE is replaced by the given error.
        OcrResult ocrResult = obtain(BaseEngine.STEP_OCR_ERROR, origFile, langOrig, langTrans, engineCode);
        ocrResult.error = error;
        return ocrResult;
    }

    @Override
    public String toString() {
        // Appends to the base text, which already holds the step name, error and engine code.
        return super.toString() + "{" + langOrig + "->" + langTrans + ", file=" + origFile + ", lines=" + lines
                + ", lineTransResults=" + lineTransResults + "}";
    }
}
