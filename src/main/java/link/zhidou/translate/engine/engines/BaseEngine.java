/*
 * Base of the engines: step codes that results carry in BaseResult.step, and a helper that names a
 * code for logs. Each engine keeps the application context of whatever context it is built with.
 */
package link.zhidou.translate.engine.engines;

import android.content.Context;

/**
 * 引擎父类，定义各引擎的工作阶段码。
 */
public abstract class BaseEngine {

    /**
     * Codes are grouped by their leading digits: 10xxx for speech recognition, 20xxx for
     * translation, 30xxx for synthesis, 40xxx for image recognition, with 99999 closing a whole
     * run; stepToString must gain a case for any code added here.
     */
    public static final int STEP_STT_START = 10010;
    public static final int STEP_STT_VOLUME = 10030;
    public static final int STEP_STT_RESULT = 10050;
    public static final int STEP_STT_END = 10070;
    public static final int STEP_STT_ERROR = 10080;
    public static final int STEP_TRANS_RESULT = 20020;
    public static final int STEP_TRANS_ERROR = 20030;
    public static final int STEP_TTS_START = 30020;
    public static final int STEP_TTS_END = 30030;
    public static final int STEP_TTS_ERROR = 30040;
    public static final int STEP_OCR_START = 40010;
    public static final int STEP_OCR_RESULT = 40020;
    public static final int STEP_OCR_TRANS_RESULT = 40030;
    public static final int STEP_OCR_ERROR = 40040;
    public static final int STEP_ALL_DONE = 99999;

    protected final Context mContext;

    protected BaseEngine(Context context) {
        // Keeping the application context rather than the one passed in means an engine that lives
        // as long as the app does not keep an activity alive.
        mContext = context.getApplicationContext();
    }

    /**
     * Readable name of a step code, for logs; unknown codes are given as their number.
     */
    public static String stepToString(int step) {
        switch (step) {
            case STEP_STT_START:
                return "STT_START";
            case STEP_STT_VOLUME:
                return "STT_VOLUME";
            case STEP_STT_RESULT:
                return "STT_RESULT";
            case STEP_STT_END:
                return "STT_END";
            case STEP_STT_ERROR:
                return "STT_ERROR";
            case STEP_TRANS_RESULT:
                return "TRANS_RESULT";
            case STEP_TRANS_ERROR:
                return "TRANS_ERROR";
            case STEP_TTS_START:
                return "TTS_START";
            case STEP_TTS_END:
                return "TTS_END";
            case STEP_TTS_ERROR:
                return "TTS_ERROR";
            case STEP_OCR_START:
                return "OCR_START";
            case STEP_OCR_RESULT:
                return "OCR_RESULT";
            case STEP_OCR_TRANS_RESULT:
                return "OCR_TRANS_RESULT";
            case STEP_OCR_ERROR:
                return "OCR_ERROR";
            case STEP_ALL_DONE:
                return "ALL_DONE";
            default:
                // A code outside the constants, e.g. 12345, comes back as "12345", so logging a
                // step never fails.
                return String.valueOf(step);
        }
    }
}
