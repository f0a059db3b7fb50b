/*
 * Runs speech-to-text, text translation, text-to-speech and OCR engines, chosen by PolicyManager,
 * as RxJava chains and reports each intermediate result to the caller's OnTranslateCallback. Most
 * start methods first call stopAll, which disposes every tracked subscription, clears the
 * running-engine fields and tells the previous callback ERR_STOP_ALL. They then record the new
 * callback in mCurrentCallback and add the new subscription to mDisposables. Results are pooled
 * objects: each stage recycles an item once it filters the item out or has read the values it
 * needs from it. The mRunning*Engine fields let the stop methods reach whichever engine the latest
 * chain started, and boot caches a successful initialisation in mIsReady.
 */
package link.zhidou.translate.engine;

import static link.zhidou.translate.engine.EngError.ERR_DEVICE_ILLEGAL;
import static link.zhidou.translate.engine.EngError.ERR_INITIALIZE;
import static link.zhidou.translate.engine.EngError.ERR_NETWORK_ACCESS;
import static link.zhidou.translate.engine.EngError.ERR_NONE;
import static link.zhidou.translate.engine.EngError.ERR_OCR_UNKNOWN;
import static link.zhidou.translate.engine.EngError.ERR_STOP_ALL;
import static link.zhidou.translate.engine.EngError.ERR_TTS_NOT_SUPPORT;
import static link.zhidou.translate.engine.EngError.ERR_UNKNOWN;
import static link.zhidou.translate.engine.EngError.fromException;
import static link.zhidou.translate.engine.engines.BaseEngine.STEP_ALL_DONE;
import static link.zhidou.translate.engine.engines.BaseEngine.STEP_OCR_ERROR;
import static link.zhidou.translate.engine.engines.BaseEngine.STEP_OCR_RESULT;
import static link.zhidou.translate.engine.engines.BaseEngine.STEP_OCR_TRANS_RESULT;
import static link.zhidou.translate.engine.engines.BaseEngine.STEP_STT_END;
import static link.zhidou.translate.engine.engines.BaseEngine.STEP_STT_ERROR;
import static link.zhidou.translate.engine.engines.BaseEngine.STEP_STT_RESULT;
import static link.zhidou.translate.engine.engines.BaseEngine.STEP_TRANS_ERROR;
import static link.zhidou.translate.engine.engines.BaseEngine.STEP_TRANS_RESULT;
import static link.zhidou.translate.engine.engines.BaseEngine.STEP_TTS_ERROR;

import android.content.Context;
import android.media.projection.MediaProjection;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.mlkit.nl.languageid.IdentifiedLanguage;
import com.google.mlkit.nl.languageid.LanguageIdentification;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import link.zhidou.appdata.DataManager;
import link.zhidou.translate.engine.engines.BaseResult;
import link.zhidou.translate.engine.engines.CredentialProvider;
import link.zhidou.translate.engine.engines.ocr.OcrEngine;
import link.zhidou.translate.engine.engines.ocr.OcrResult;
import link.zhidou.translate.engine.engines.stt.SttEngine;
import link.zhidou.translate.engine.engines.stt.SttResult;
import link.zhidou.translate.engine.engines.trans.TransEngine;
import link.zhidou.translate.engine.engines.trans.TransResult;
import link.zhidou.translate.engine.engines.tts.TtsEngine;
import link.zhidou.translate.engine.engines.tts.TtsResult;
import link.zhidou.zdlibrary.net.NetworkState;
import link.zhidou.zdlibrary.player.MediaPlayerUtils;

import org.reactivestreams.Publisher;

/**
 * 翻译引擎类
 */
public class Translator extends BaseTranslator {

    /**
     * Shared instance, created by the first call to from() and returned unchanged after that.
     */
    private static Translator mInstance;

    public static Translator from(Context context) {
        // Only the first caller's context is kept; contexts passed to later calls are ignored.
        if (mInstance == null)
            mInstance = new Translator(context);
        return mInstance;
    }

    /**
     * 是否准备好可以工作
     */
    private boolean mIsReady = false;

    /**
     * Disposable持有列表
     */
    private final List<Disposable> mDisposables = new ArrayList<>();

    /**
     * 记录当前运行的转写引擎
     */
    private SttEngine mRunningSttEngine;

    /**
     * 记录当前运行的翻译引擎
     */
    private TransEngine mRunningTransEngine;

    /**
     * 记录当前运行的tts引擎
     */
    private TtsEngine mRunningTtsEngine;

    /**
     * 记录当前运行的ocr引擎
     */
    private OcrEngine mRunningOcrEngine;

    /**
     * Callback of the task in progress. stopAll reports ERR_STOP_ALL only to this field. Each
     * chain clears it when it completes or fails, so a finished task is not told about a later
     * stop.
     */
    private OnTranslateCallback mCurrentCallback;

    private Translator(Context context) {
        super(context);
    }

    /**
     * 翻译过程回调接口
     */
    public interface OnTranslateCallback {

        /**
         * @param error     当前引擎状态码
         * @param step      当前引擎工作阶段
         * @param sResult   语音转文字结果
         * @param tResult   文字翻译结果
         * @param tsResult  文字合成语音结果
         * @param ocrResult OCR结果
         * @apiNote 除了引擎状态码外其他参数仅在回调时存在其中之一
         */
        void onTranslateStatus(EngError error, int step,
                               SttResult sResult,
                               TransResult tResult,
                               TtsResult tsResult,
                               OcrResult ocrResult);
    }

    /**
     * 异步初始化
     */
    public Single<EngError> boot() {
        log("boot start mIsReady=" + mIsReady);
        // Once a boot has succeeded, later calls return ERR_NONE at once without authenticating
        // again. reset() is the only way to force a full boot.
        if (mIsReady)
            return Single.just(ERR_NONE);
        // Auth true maps to ERR_NONE and auth false to ERR_DEVICE_ILLEGAL.
        // PolicyManager.initConfig runs only after ERR_NONE, and its code becomes the result.
        // doOnSuccess then sets mIsReady to true only for ERR_NONE. For example, auth true
        // followed by a non-ERR_NONE config code returns that code and leaves mIsReady false. The
        // Single is cold, so nothing runs until the caller subscribes.
        return DataManager.from(mContext).auth()
                .observeOn(Schedulers.io())
                .map(authResult -> {
                    log("boot auth auth "+(authResult? "Success":"Fail"));
                    return authResult ? ERR_NONE : ERR_DEVICE_ILLEGAL;
                }).flatMap(code -> {
                    if (code != ERR_NONE)
                        return Single.just(code);
                    return PolicyManager.from(mContext).initConfig();
                }).flatMap(code -> {
                    // Any code is passed through unchanged: a failure code is returned as is, and
                    // ERR_NONE stays ERR_NONE.
                    if (code != ERR_NONE)
                        return Single.just(code);
                    return Single.just(ERR_NONE);
                }).onErrorResumeNext(throwable -> {
                    // A thrown error becomes a normal result, so subscribers only ever see
                    // success. The code is ERR_NETWORK_ACCESS when the device is offline;
                    // otherwise fromException maps the throwable, falling back to ERR_INITIALIZE.
                    log("boot error : " + getErrorStr(throwable));
                    if (!NetworkState.from(mContext).isConnected())
                        return Single.just(ERR_NETWORK_ACCESS);
                    return Single.just(EngError.fromException(throwable, ERR_INITIALIZE));
                }).doOnSuccess(engError -> mIsReady = engError == ERR_NONE);
    }

    /**
     * 静默执行初始化
     */
    public void bootQuietly() {
        // Delegates with forceInit false.
        bootQuietly(false);
    }

    /**
     * 是否已经初始化完毕
     */
    public boolean isReady() {
        return mIsReady;
    }

    /**
     * 重置初始化状态
     */
    public void reset() {
        // Makes the next boot() run authentication and config loading again.
        mIsReady = false;
    }

    public void startAutoTrans(CredentialProvider authLoader,
                               Object key,
                               Language[] possibleLangs,
                               boolean isSupportVip,
                               boolean collectUsageData,
                               String input,
                               OnTranslateCallback callback) {
        // Cancels any running task and notifies its callback before this task's callback is
        // registered, so the old callback is the one told ERR_STOP_ALL.
        stopAll();
        mCurrentCallback = callback;
        // Holds the engine code of the latest successful translation for the usage log.
        AtomicReference<String> transEngineEnvModeRef = new AtomicReference<>("");

        // 处理自动并不代表是语音翻译
        mDisposables.add(Single.<Language>create(emitter -> LanguageIdentification.getClient().identifyPossibleLanguages(input).addOnSuccessListener(identifiedLanguages -> {
            // ML Kit returns the candidate languages for the text. They are copied so they can be
            // sorted, then turned into an ordered list of BCP-47 tags and matched against
            // possibleLangs.
            List<IdentifiedLanguage> tempList = new ArrayList<>(identifiedLanguages);
            // t2 is compared before t1, so the order is by descending confidence. For example,
            // confidences 0.3 and 0.6 end up as 0.6 first, giving the tag list the most likely
            // language first.
            Collections.sort(tempList, (t1, t2) -> Float.compare(t2.getConfidence(), t1.getConfidence()));
            List<String> list = new ArrayList<>();
            for (int i = 0; i < tempList.size(); i++) {
                list.add(tempList.get(i).getLanguageTag());
            }
            // The language chosen here becomes the translation source.
            Language selectLang = Language.fromBCP47LanguageCode(list, Arrays.asList(possibleLangs));
            // The emitted language is the source. The target is possibleLangs[1] when the source
            // equals possibleLangs[0] and there are at least two candidates; otherwise it is
            // possibleLangs[0]. With {zh, en}: detecting zh gives target en, and detecting en
            // gives target zh. A single {zh} translates zh to zh.
            emitter.onSuccess(selectLang);
        }).addOnFailureListener(e -> {
            // If detection fails, the first candidate is assumed and the chain still runs.
            // possibleLangs must therefore hold at least one entry.
            e.printStackTrace();
            emitter.onSuccess(possibleLangs[0]);
        })).toFlowable().flatMap(language -> transPublisher(authLoader,
                language,
                language == possibleLangs[0] && possibleLangs.length > 1 ? possibleLangs[1] : possibleLangs[0],
                isSupportVip,
                input,
                callback,
                true,
                key))
                .filter(transResult -> {
                    // Only completed translations pass. Every other step was already reported by
                    // transPublisher's callback. A success is logged only when online and when an
                    // authLoader is present.
                    boolean ok = transResult.step == STEP_TRANS_RESULT;
                    if (ok) {
                        transEngineEnvModeRef.set(transResult.engineCode);
                        if (NetworkState.from(mContext).isConnected() && authLoader != null)
                            DataManager.from(mContext).simpleSuccessLog(
                                    transResult.langOrig.name(),
                                    transResult.langTrans.name(),
                                    "",
                                    transEngineEnvModeRef.get(),
                                    "");
                    }
                    // A successful result also needs collectUsageData to reach text-to-speech, so
                    // that flag alone decides whether the translation is spoken. Dropped items are
                    // recycled here because no later stage sees them.
                    ok = ok && collectUsageData;
                    if (!ok)
                        transResult.recycle();
                    return ok;
                })
                .concatMap(result -> {
                    // concatMap speaks one translation at a time; the next text-to-speech run
                    // starts only after the previous one completes.
                    Flowable<TtsResult> tts = ttsPublisher(authLoader,
                            result.langTrans,
                            isSupportVip,
                            result.result,
                            callback);

                    // The text and language were already passed to ttsPublisher as arguments, so
                    // the result can go back to its pool before the speech stream is returned.
                    result.recycle();
                    return tts;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(TtsResult::recycle, throwable -> {
                        // The callback is cleared before the error is reported, so a stopAll made
                        // later does not report ERR_STOP_ALL again. The step is 0, and the code
                        // comes from fromException with ERR_UNKNOWN as the fallback.
                        log(getErrorStr(throwable));
                        mCurrentCallback = null;
                        if (callback != null) {
                            callback.onTranslateStatus(fromException(throwable, ERR_UNKNOWN),
                                    0,
                                    null,
                                    null,
                                    null,
                                    null);
                        }
                    },
                        () -> mCurrentCallback = null));

    }

    /**
     * 启动图片识别并翻译
     */
    public void startOcrAndTrans(CredentialProvider authLoader,
                                 Language langOrig,
                                 Language langTrans,
                                 File path,
                                 OnTranslateCallback callback) {
        // Uses isSupportVip false and collectUsageData true.
        this.startOcrAndTrans(authLoader,
                langOrig,
                langTrans,
                path,
                false,
                true,
                callback);
    }

    /**
     * 启动播放一个文件
     */
    public void startPlayFile(File file) {
        // The emitter is never signalled, so the subscription stays open until it is disposed.
        // Disposing it through stopAll runs doFinally, which stops the player. No stopAll is
        // called here and the callback is not touched, so playback runs beside any current task.
        mDisposables.add(Single.create(emitter -> MediaPlayerUtils.getInstance(mContext).play(file.getPath(), null))
                .doFinally(() -> {
                    MediaPlayerUtils.getInstance(mContext).stop();
                }).subscribe());
    }

    /**
     * 启动录音音频转写并翻译
     */
    public void startRecordAndTrans(CredentialProvider authLoader,
                                    Language langOrig,
                                    Language langTrans,
                                    File path,
                                    OnTranslateCallback callback) {
        // Delegates to the single-language record variant with a fixed engine reference and
        // autoTrans false. That variant passes autoTrans in sttPublisher's isSupportVip position.
        this.startRecordAndTrans(authLoader,
                langOrig,
                langTrans,
                "A1",
                false,
                path,
                callback);
    }

    /**
     * 启动单一语种语音转写
     */
    public void startStt(CredentialProvider authLoader,
                         Language lang,
                         boolean isSupportVip,
                         File path,
                         OnTranslateCallback callback) {
        // Speech-to-text only, in HUMAN_CONTROL mode. With one language, sttPublisher picks the
        // per-language engine. Because autoTrans is false, a final step with empty text is
        // reported as STEP_STT_ERROR.
        stopAll();
        mCurrentCallback = callback;
        processEnginePublisher(sttPublisher(authLoader,
                lang,
                isSupportVip,
                path,
                callback,
                SttEngine.Mode.HUMAN_CONTROL), callback);
    }

    /**
     * 启动单一语言文本翻译
     */
    public void startTrans(CredentialProvider authLoader,
                           Language langOrig,
                           Language langTrans,
                           boolean isSupportVip, boolean collectUsageData,
                           String text,
                           OnTranslateCallback callback) {
        // Delegates to the keyed variant with an empty session key.
        this.startTrans(authLoader,
                "",
                langOrig,
                langTrans,
                isSupportVip,
                collectUsageData,
                text,
                callback);
    }

    /**
     * 启动单一文本TTS语音合成语言
     */
    public void startTts(CredentialProvider authLoader,
                         Language lang,
                         boolean isSupportVip,
                         String text,
                         OnTranslateCallback callback) {
        stopAll();
        mCurrentCallback = callback;
        // processEnginePublisher subscribes to the stream and tracks it. Callbacks are already
        // made inside ttsPublisher, so the subscriber only recycles.
        processEnginePublisher(ttsPublisher(authLoader,
                lang,
                isSupportVip,
                text,
                callback), callback);
    }

    /**
     * 启动单一套餐VAD/STT/TTS整体环境
     *
     * @param mode
     */
    public void startVoiceTranslate(CredentialProvider authLoader,
                                    Language possibleLang,
                                    Language langTrans,
                                    boolean isSupportTran,
                                    boolean autoConfirm,
                                    boolean isSupportVip,
                                    File path,
                                    OnTranslateCallback callback,
                                    SttEngine.Mode mode) {
        // Wraps the single candidate in an array and passes no MediaProjection.
        startVoiceTranslate(authLoader,
                new Language[]{possibleLang},
                langTrans,
                isSupportTran,
                autoConfirm,
                isSupportVip,
                path,
                callback,
                mode,
                null);
    }

    /**
     * 停止所有操作
     */
    public void stopAll() {
        // Subscriptions are disposed and forgotten before the stop is reported to the callback.
        for (Disposable disposable : mDisposables) {
            // Entries that are null or already disposed are skipped.
            if (disposable != null && !disposable.isDisposed())
                disposable.dispose();
        }
        // Emptying the list keeps it from growing across tasks. Every start method adds exactly
        // one new entry.
        mDisposables.clear();
        // With these fields null, stopListening, stopOcr, stopTrans and stopTts do nothing until a
        // new chain records an engine.
        mRunningSttEngine = null;
        mRunningTransEngine = null;
        mRunningTtsEngine = null;
        mRunningOcrEngine = null;
        // The field is cleared before the call, so a nested stopAll made from inside the callback
        // does not report ERR_STOP_ALL a second time, and a task the callback starts is kept.
        if (mCurrentCallback != null) {
            OnTranslateCallback callback = mCurrentCallback;
            mCurrentCallback = null;
            callback.onTranslateStatus(ERR_STOP_ALL,
                    0,
                    null,
                    null,
                    null,
                    null);
        }
    }

    /**
     * 停止录音识别（会继续翻译，但是不会再启动识别）
     */
    public void stopListening() {
        // Only the speech engine is stopped. The chain is not disposed, so a translation or speech
        // step already running for earlier text still finishes and is reported. Clearing the field
        // makes a second call do nothing.
        if (mRunningSttEngine != null) {
            mRunningSttEngine.stop();
            mRunningSttEngine = null;
        }
    }

    /**
     * 停止OCR动作
     */
    public void stopOcr() {
        // Stopping OCR cancels the whole chain, including any per-line translations, and reports
        // ERR_STOP_ALL.
        if (mRunningOcrEngine != null) {
            stopAll();
        }
    }

    /**
     * 停止翻译
     */
    public void stopTrans() {
        // mRunningTransEngine is set by the keyed transPublisher. When it is set, the whole task
        // is cancelled through stopAll.
        if (mRunningTransEngine != null) {
            stopAll();
        }
    }

    /**
     * 停止TTS语音合成
     */
    public void stopTts() {
        if (mRunningTtsEngine != null) {
            // The engine's own stop runs first, then stopAll disposes the stream; stopAll would
            // clear the field the engine is read from.
            mRunningTtsEngine.stopTts();
            stopAll();
        }
    }


    /**
     * 生成转写流
     */
    private Flowable<SttResult> sttPublisher(
            CredentialProvider authLoader,
            Language lang,
            boolean isSupportVip,
            File path,
            OnTranslateCallback callback,
            SttEngine.Mode mode) {
        // Wraps the single language in an array for the array-based overload.
        return sttPublisher(authLoader,
                new Language[]{lang},
                isSupportVip,
                path,
                callback,
                mode);
    }

    /**
     * 生成TTS语音合成流
     */
    private Flowable<TtsResult> ttsPublisher(
            CredentialProvider authLoader,
            Language lang,
            boolean isSupportVip,
            String text,
            OnTranslateCallback callback) {
        // The engine is chosen by language and VIP tier. When no engine exists, a synthetic
        // ERR_TTS_NOT_SUPPORT result is made with a fixed engine code. It is reported at once,
        // while this method runs and before anything subscribes, and it is also emitted so
        // downstream stages recycle it.
        mRunningTtsEngine = PolicyManager.from(mContext).getTtsEngine(lang, isSupportVip);
        if (mRunningTtsEngine == null) {
            TtsResult ttsResult = TtsResult.obtain(ERR_TTS_NOT_SUPPORT, text, lang, "C8");
            if (callback != null) {
                callback.onTranslateStatus(ttsResult.error, ttsResult.step, null, null, ttsResult, null);
            }
            return Flowable.just(ttsResult);
        }
        // Each engine result moves to the main thread. Error steps are logged when online and when
        // an authLoader is present. The callback then sees the result, and the result is returned
        // so the subscriber can recycle it after the callback.
        return mRunningTtsEngine.startTts(authLoader, text, lang).observeOn(AndroidSchedulers.mainThread()).map(result -> {
            if (result.step == STEP_TTS_ERROR && NetworkState.from(mContext).isConnected() && authLoader != null)
                DataManager.from(mContext).simpleErrorLog(result.engineCode, result.error.getExtraMsg());
            if (callback != null)
                callback.onTranslateStatus(result.error, result.step, null, null, result, null);
            return result;
        });
    }

    /**
     * 生成OCR识别流
     */
    private Flowable<OcrResult> ocrPublisher(
            CredentialProvider authLoader,
            Language langOrig,
            Language langTrans,
            File path,
            boolean isSupportVip,
            boolean collectUsageData,
            OnTranslateCallback callback) {
        // Follows the same pattern as ttsPublisher. A missing engine yields a synthetic
        // ERR_OCR_UNKNOWN result, which is reported immediately and emitted once.
        OcrEngine ocrEngine = PolicyManager.from(mContext).getOcrEngine(langOrig, isSupportVip);
        mRunningOcrEngine = ocrEngine;
        if (ocrEngine == null) {
            OcrResult ocrResult = OcrResult.obtain(ERR_OCR_UNKNOWN, path, langOrig, langTrans, "D6");
            if (callback != null) {
                callback.onTranslateStatus(ocrResult.error, ocrResult.step, null, null, null, ocrResult);
            }
            return Flowable.just(ocrResult);
        }
        // collectUsageData is handed to the OCR engine itself. Every OCR result is reported here
        // before startOcrAndTrans filters it.
        return ocrEngine.startOcr(authLoader, langOrig, langTrans, path, collectUsageData)
                .observeOn(AndroidSchedulers.mainThread()).map(ocrResult -> {
                    if (ocrResult.step == STEP_OCR_ERROR && NetworkState.from(mContext).isConnected() && authLoader != null)
                        DataManager.from(mContext).simpleErrorLog(ocrResult.engineCode, ocrResult.error.getExtraMsg());
                    if (callback != null)
                        callback.onTranslateStatus(ocrResult.error, ocrResult.step, null, null, null, ocrResult);
                    return ocrResult;
                });
    }

    /**
     * 生成翻译流
     */
    private Flowable<TransResult> transPublisher(
            CredentialProvider authLoader,
            Language oLang,
            Language tLang,
            boolean isSupportVip,
            String src,
            OnTranslateCallback callback) {
        // Forwards with collectUsageData true.
        return transPublisher(authLoader, oLang, tLang, isSupportVip, src, callback, true);
    }

    private Flowable<TransResult> transPublisher(
            CredentialProvider authLoader,
            Language oLang,
            Language tLang,
            boolean isSupportVip,
            String src,
            OnTranslateCallback callback, boolean collectUsageData) {
        // Forwards to the keyed variant with an empty key, so each result's key is set to an empty
        // string.
        return transPublisher(authLoader, oLang, tLang, isSupportVip, src, callback, true, "");
    }

    private <T extends BaseResult> void processEnginePublisher(Flowable<T> flowable, OnTranslateCallback internalCallback) {
        // Items are recycled after reaching the subscriber; the callbacks inside the publisher
        // have already run by then. An error clears mCurrentCallback and then reports a code from
        // fromException, with ERR_UNKNOWN as the fallback. Tracking the disposable lets stopAll
        // cancel the stream.
        Disposable disposable = flowable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(BaseResult::recycle, throwable -> {
                            log(getErrorStr(throwable));
                            mCurrentCallback = null;
                            if (internalCallback != null) {
                                internalCallback.onTranslateStatus(fromException(throwable, ERR_UNKNOWN),
                                        0,
                                        null,
                                        null,
                                        null,
                                        null);
                            }
                        },
                        () -> mCurrentCallback = null);
        mDisposables.add(disposable);
    }

    public void bootQuietly(boolean forceInit) {
        // compareAndSet lets only one quiet boot run at a time. Calls made while a boot is pending
        // return without doing anything. The result is discarded here; boot records success in
        // mIsReady.
        if (isBootingQuietly.compareAndSet(false, true)) {
            boot().subscribe(new SingleObserver<EngError>() {
                // The disposable is not kept or added to mDisposables, so stopAll never cancels a
                // quiet boot.
                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onSuccess(@NonNull EngError engError) {
                    // Clearing the guard on both success and error allows a later quiet boot to
                    // run.
                    isBootingQuietly.set(false);
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    isBootingQuietly.set(false);
                }
            });
        }
    }

    /**
     * Set while a quiet boot is pending and cleared when it ends.
     */
    private final AtomicBoolean isBootingQuietly = new AtomicBoolean(false);

    /**
     * 启动单一语言图片翻译
     *
     * @param authLoader   权限认证器
     */
    public void startOcrAndTrans(CredentialProvider authLoader,
                                 Language langOrig,
                                 Language langTrans,
                                 File path,
                                 boolean isSupportVip,
                                 boolean collectUsageData,
                                 OnTranslateCallback callback) {
        stopAll();
        mCurrentCallback = callback;
        // The OCR stream is observed on the io scheduler, so the per-line translation setup below
        // runs off the main thread.
        Disposable disposable = ocrPublisher(authLoader, langOrig, langTrans, path, isSupportVip, collectUsageData, callback)
                .observeOn(Schedulers.io())
                .filter(ocrResult -> {
                    // Only a final recognition result continues to translation. Progress and error
                    // steps were already reported by ocrPublisher and are recycled here.
                    boolean res = ocrResult.step == STEP_OCR_RESULT;
                    if (!res)
                        ocrResult.recycle();
                    return res;
                })
                .flatMap(ocrResult -> {
                    // All lines share this one OcrResult. Each line's translation is appended to
                    // lineTransResults, whose capacity is set to the line count.
                    ocrResult.langTrans = langTrans;
                    ocrResult.lineTransResults = new ArrayList<>(ocrResult.lines.size());
                    // One translation engine, chosen by target language and tier, serves every
                    // line.
                    TransEngine transEngine = PolicyManager.from(mContext).getTransEngine(langTrans, isSupportVip);
                    Flowable<OcrResult> result = null;
                    // Builds one chain in which each line's translation subscribes only after the
                    // chain before it emits. For lines a, b and c the chain is Pa, then
                    // Pa.concatMap(to Pb), then that.concatMap(to Pc). Entries are appended in
                    // line order, and the final emission carries all three.
                    for (int i = 0; i < ocrResult.lines.size(); i++) {
                        String line = ocrResult.lines.get(i);
                        // A copy of the loop index, because the lambdas below need an effectively
                        // final value.
                        int lineIndex = i;
                        log("startOcrAndTrans index=" + i + ", " + line);
                        Flowable<OcrResult> lineTransPublisher = transEngine
                                .translate(authLoader, langOrig, langTrans, line)
                                .filter(t -> {
                                    // A failed line (step 20030) goes on as an empty string, so
                                    // every line emits one item and the chain goes on.
                                    boolean res = t.step == STEP_TRANS_RESULT || t.step == STEP_TRANS_ERROR;
                                    if (!res)
                                        t.recycle();
                                    return res;
                                })
                                .map(transResult -> {
                                    log("startOcrAndTrans trans line done: " + lineIndex + ", " + transResult.orig + "->" + transResult.result);
                                    // An error step stores an empty string, so lineTransResults
                                    // keeps one entry per line and the indexes stay aligned with
                                    // lines.
                                    ocrResult.lineTransResults.add(transResult.step == STEP_TRANS_RESULT ? transResult.result : "");
                                    return ocrResult;
                                }).onErrorResumeNext(throwable -> {
                                    // A thrown error is also turned into an empty entry plus the
                                    // shared result, so one failed line does not end the remaining
                                    // lines.
                                    log("startOcrAndTrans trans line failed: " + lineIndex + ", " + line);
                                    ocrResult.lineTransResults.add("");
                                    return Flowable.just(ocrResult);
                                });
                        if (result == null) {
                            result = lineTransPublisher;
                        } else {
                            // 逐行顺序翻译，保证结果顺序与原文行一致
                            result = result.concatMap(previous -> lineTransPublisher);
                        }
                    }
                    // With no recognised lines there is nothing to chain. The error reaches the
                    // subscriber's error handler and is reported with the ERR_UNKNOWN fallback.
                    if (result == null) {
                        return Flowable.error(new Exception("translate failed"));
                    }
                    // Subscribing on io keeps the line-by-line network translations off the main
                    // thread.
                    return result.subscribeOn(Schedulers.io());
                })
                .flatMap(new Function<OcrResult, Publisher<OcrResult>>() {
                    @Override
                    public Publisher<OcrResult> apply(OcrResult ocrResult) throws Exception {
                        log("startOcrAndTrans trans done");
                        return Flowable.<OcrResult>create(new FlowableOnSubscribe<OcrResult>() {
                            @Override
                            public void subscribe(FlowableEmitter<OcrResult> emitter) throws Exception {
                                // Every line, including the last, is followed by a newline.
                                // Translations ["hola", "", "x"] become "hola\n\nx\n", so blank
                                // lines hold the place of failed lines.
                                StringBuilder builder = new StringBuilder();
                                for (String transResult : ocrResult.lineTransResults) {
                                    builder.append(transResult).append('\n');
                                }
                                ocrResult.transResult = builder.toString();
                                log("startOcrAndTrans trans done");
                                emitter.onNext(ocrResult);
                                emitter.onComplete();
                            }
                        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).map(ocrResult -> {
                    if (callback != null) {
                        log("startOcrAndTrans trans done: " + ocrResult);
                        // Reported on the main thread with STEP_OCR_TRANS_RESULT. This is the only
                        // report of the joined translation; the per-line results are not passed to
                        // the callback.
                        callback.onTranslateStatus(ERR_NONE, STEP_OCR_TRANS_RESULT, null, null, null, ocrResult);
                    }
                    if (NetworkState.from(mContext).isConnected() && authLoader != null) {
                        // The OCR engine code fills all three engine fields of the usage log.
                        DataManager.from(mContext).simpleSuccessLog(ocrResult.langOrig.name(), ocrResult.langTrans.name(), ocrResult.engineCode, ocrResult.engineCode, ocrResult.engineCode);
                    }
                    // After the callback and the log, the result goes back to its pool. The
                    // returned boolean only gives the stream an item type.
                    ocrResult.recycle();
                    return true;
                }).subscribe(b -> {
                        }, throwable -> {
                            // The callback is cleared first, then told of the failure with step 0.
                            log(getErrorStr(throwable));
                            mCurrentCallback = null;
                            if (callback != null) {
                                callback.onTranslateStatus(fromException(throwable, ERR_UNKNOWN),
                                        0,
                                        null,
                                        null,
                                        null,
                                        null);
                            }
                        },
                        () -> mCurrentCallback = null);
        // Tracked so that stopAll, stopOcr or stopTrans can cancel the OCR and every line
        // translation still pending.
        mDisposables.add(disposable);
    }

    /**
     * 启动录音音频转写并翻译
     *
     * @param callback
     */
    public void startRecordAndTrans(CredentialProvider authLoader,
                                    Language[] possibleLang,
                                    Language langTrans,
                                    File path,
                                    OnTranslateCallback callback,
                                    SttEngine.Mode mode) {
        // Uses autoTrans false and no MediaProjection.
        startRecordAndTrans(authLoader,
                possibleLang,
                langTrans,
                path,
                callback,
                mode,
                false,
                null);
    }

    public void startTrans(CredentialProvider authLoader,
                           Object sessionKey,
                           Language langOrig,
                           Language langTrans,
                           boolean isSupportVip, boolean collectUsageData,
                           String text,
                           OnTranslateCallback callback) {
        stopAll();
        mCurrentCallback = callback;
        // Holds the engine code of the latest successful translation for the usage log.
        AtomicReference<String> transEngineEnvModeRef = new AtomicReference<>("");
        // Each result carries sessionKey, so the callback can tell which request it belongs to.
        Disposable disposable = transPublisher(authLoader,
                langOrig,
                langTrans,
                isSupportVip,
                text,
                callback,
                true,
                sessionKey).filter(transResult -> {
                    boolean ok = transResult.step == STEP_TRANS_RESULT;
                    if (ok) {
                        transEngineEnvModeRef.set(transResult.engineCode);
                        // The usage log takes its language names from the arguments rather than
                        // from the result.
                        if (NetworkState.from(mContext).isConnected() && authLoader != null)
                            DataManager.from(mContext).simpleSuccessLog(langOrig.name(), langTrans.name(), "", transEngineEnvModeRef.get(), "");
                    }
                    // As in startAutoTrans, a successful translation is spoken only when
                    // collectUsageData is true. Anything not passed on is recycled here.
                    ok = ok && collectUsageData;
                    if (!ok)
                        transResult.recycle();
                    return ok;
                }).concatMap(result -> {
                    // Speaks the translated text in langTrans. concatMap keeps one speech run at a
                    // time.
                    Flowable<TtsResult> tts = ttsPublisher(authLoader, langTrans,
                            isSupportVip,
                            result.result,
                            callback);

                    // The text was already handed to ttsPublisher, so the translation result can
                    // be recycled.
                    result.recycle();
                    return tts;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(TtsResult::recycle, throwable -> {
                            // The callback is cleared first, then told of the failure with step 0.
                            log(getErrorStr(throwable));
                            mCurrentCallback = null;
                            if (callback != null) {
                                callback.onTranslateStatus(fromException(throwable, ERR_UNKNOWN),
                                        0,
                                        null,
                                        null,
                                        null,
                                        null);
                            }
                        },
                        () -> mCurrentCallback = null);
        mDisposables.add(disposable);
    }

    public void startVoiceTranslate(CredentialProvider authLoader,
                                    Language[] possibleLangs,
                                    Language langTrans,
                                    boolean isSupportTran,
                                    boolean autoConfirm,
                                    boolean isSupportVip,
                                    File path,
                                    OnTranslateCallback callback,
                                    SttEngine.Mode mode,
                                    MediaProjection mediaProjection) {
        stopAll();
        // Hold the speech and translation engine codes for the success log and the error log.
        AtomicReference<String> sttEngineEnvModRef = new AtomicReference<>("");
        AtomicReference<String> transEngineEnvModRef = new AtomicReference<>("");
        mCurrentCallback = callback;
        // isSupportTran is passed as the speech tier, so it decides between the per-language
        // engine and the auto-detect engine. autoTrans is false, so an empty final transcript
        // arrives as STEP_STT_ERROR and is dropped by the filter below.
        Flowable<TransResult> transFlowable = sttPublisher(authLoader,
                possibleLangs,
                isSupportTran,
                path,
                callback,
                mode, false, mediaProjection)
                .filter(sc -> {
                    // Only end-of-utterance results go on to translation, and their engine code is
                    // recorded. Interim and error steps were already reported and are recycled
                    // here.
                    boolean res = sc.step == STEP_STT_END;
                    if (res)
                        sttEngineEnvModRef.set(sc.engineCode);
                    else
                        sc.recycle();
                    return res;
                })
                .concatMap(sc -> {
                    Flowable<TransResult> translation;
                    // When the speech engine has already translated, a STEP_TRANS_RESULT is built
                    // from its fields and reported directly, and the translation engine is
                    // skipped. This path leaves mRunningTransEngine unchanged and sets no key.
                    if (sc.isHasTranslation()) {
                        TransResult transResult = TransResult.obtain(STEP_TRANS_RESULT,
                                sc.getResult(),
                                sc.getTranslation(),
                                sc.getLangOrig(),
                                sc.getTargetLanguage(),
                                sc.getEngineCode(),
                                sc.isFinal());
                        if (callback != null) {
                            callback.onTranslateStatus(ERR_NONE, STEP_TRANS_RESULT, null, transResult, null, null);
                        }
                        translation = Flowable.just(transResult);
                    } else {
                        // Without autoConfirm the target stays equal to the recognised language.
                        // With autoConfirm, langTrans is used when it is set; otherwise the other
                        // candidate is chosen. With {zh, en}: recognised zh gives en, and
                        // recognised en gives zh. A single {ja} gives ja.
                        Language targetLang = sc.langOrig;
                        if (autoConfirm) {
                            // 未指定目标语言时，从候选语言中选择另一种
                            Language confirmLang = langTrans;
                            if (confirmLang == null || confirmLang == Language.none_none) {
                                if (possibleLangs.length > 1) {
                                    if (possibleLangs[0] == targetLang)
                                        confirmLang = possibleLangs[1];
                                    else confirmLang = possibleLangs[0];
                                } else
                                    confirmLang = possibleLangs[0];
                            }
                            targetLang = confirmLang;
                        }
                        // Uses the overload with an empty key.
                        translation = transPublisher(authLoader,
                                sc.langOrig,
                                targetLang,
                                isSupportTran,
                                sc.result,
                                callback);
                    }
                    // Its text and language were already passed on or copied into transResult, so
                    // the speech result can be recycled.
                    sc.recycle();
                    return translation;
                });
        Disposable disposable = transFlowable.filter(tc -> {
                            // A success is logged with both engine codes when online and when an
                            // authLoader is present.
                            boolean ret = tc.step == STEP_TRANS_RESULT;
                            if (ret) {
                                transEngineEnvModRef.set(tc.engineCode);
                                if (NetworkState.from(mContext).isConnected() && authLoader != null)
                                    DataManager.from(mContext).simpleSuccessLog(tc.langOrig.name(), tc.langTrans.name(), sttEngineEnvModRef.get(), transEngineEnvModRef.get(), "");
                            }
                            // Only successful translations reach text-to-speech, and only when
                            // isSupportVip is true. Everything else is recycled here.
                            ret = ret && isSupportVip;
                            if (!ret)
                                tc.recycle();
                            return ret;
                        }).concatMap(tc -> {
                    // Speaks the translation in its target language, using isSupportTran as the
                    // speech tier.
                    Flowable<TtsResult> tts = ttsPublisher(authLoader, tc.langTrans,
                            isSupportTran,
                            tc.result,
                            callback);

                    tc.recycle();
                    return tts;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(TtsResult::recycle, throwable -> {
                    log(getErrorStr(throwable));
                    // The error is logged with the speech engine code, even when the failure came
                    // from translation or speech output.
                    if (NetworkState.from(mContext).isConnected() && authLoader != null)
                        DataManager.from(mContext).simpleErrorLog(sttEngineEnvModRef.get(), getErrorStr(throwable));
                    // The callback is cleared first, then told of the failure with step 0.
                    mCurrentCallback = null;
                    if (callback != null) {
                        callback.onTranslateStatus(fromException(throwable, ERR_UNKNOWN),
                                0,
                                null,
                                null,
                                null,
                                null);
                    }
                }, () -> mCurrentCallback = null);
        mDisposables.add(disposable);
    }

    private Flowable<SttResult> sttPublisher(
            CredentialProvider authLoader,
            Language[] langs,
            boolean isSupportVip,
            File path,
            OnTranslateCallback callback,
            SttEngine.Mode mode) {
        // Uses autoTrans false and no MediaProjection.
        return sttPublisher(authLoader,
                langs,
                isSupportVip,
                path,
                callback,
                mode,
                false);
    }

    /**
     * 启动录音音频转写并翻译
     *
     * @param callback
     */
    public void startRecordAndTrans(CredentialProvider authLoader,
                                    Language[] possibleLang,
                                    Language langTrans,
                                    File path,
                                    OnTranslateCallback callback,
                                    SttEngine.Mode mode,
                                    boolean autoTrans) {
        // Passes no MediaProjection.
        startRecordAndTrans(authLoader,
                possibleLang,
                langTrans,
                path,
                callback,
                mode,
                autoTrans,
                null);
    }


    /**
     * 生成转写流
     */
    private Flowable<SttResult> sttPublisher(
            CredentialProvider authLoader,
            Language[] langs,
            boolean isSupportVip,
            File path,
            OnTranslateCallback callback,
            SttEngine.Mode mode,
            boolean autoTrans,
            MediaProjection mediaProjection) {
        // One language, or VIP, selects the per-language engine for langs[0]. Several candidates
        // without VIP select the auto-detect engine. For example, {zh, en} with VIP false uses
        // getSttAutoEngine, while {zh, en} with VIP true uses the zh engine. langs must not be
        // empty.
        SttEngine sttEngine;
        if (langs.length == 1 || isSupportVip) {
            sttEngine = PolicyManager.from(mContext).getSttEngine(langs[0], isSupportVip);
        } else {
            sttEngine = PolicyManager.from(mContext).getSttAutoEngine();
        }
        // Recorded so stopListening can stop recognition without disposing the chain.
        mRunningSttEngine = sttEngine;
        Flowable<SttResult> sttResultFlowable;
        // autoTrans selects the engine's realtime transcription, which may carry translations;
        // otherwise plain recognition runs.
        if (autoTrans) {
            sttResultFlowable = sttEngine.startRealtimeTranscribe(authLoader, langs, path, mode, mediaProjection);
        } else {
            sttResultFlowable = sttEngine.startStt(authLoader, langs, path, mode, mediaProjection);
        }
        return sttResultFlowable.observeOn(AndroidSchedulers.mainThread())
                .map(sttResult -> {
                    // Errors here are logged whenever the device is online, whether or not an
                    // authLoader is present.
                    if (sttResult.step == STEP_STT_ERROR && NetworkState.from(mContext).isConnected())
                        DataManager.from(mContext).simpleErrorLog(sttResult.engineCode, sttResult.error.getExtraMsg());
                    // Outside autoTrans, a final step with empty text is rewritten to
                    // STEP_STT_ERROR paired with ERR_NONE. The callback sees it as such, and
                    // filters that wait for STEP_STT_END drop it, so no translation starts for an
                    // empty transcript.
                    if (!autoTrans && sttResult.step == STEP_STT_END && TextUtils.isEmpty(sttResult.result)) {
                        sttResult.step = STEP_STT_ERROR;
                        sttResult.error = ERR_NONE;
                    }
                    if (callback != null)
                        callback.onTranslateStatus(sttResult.error, sttResult.step, sttResult, null, null, null);
                    return sttResult;
                });
    }

    private Flowable<SttResult> sttPublisher(
            CredentialProvider authLoader,
            Language[] langs,
            boolean isSupportVip,
            File path,
            OnTranslateCallback callback,
            SttEngine.Mode mode,
            boolean autoTrans) {
        // Passes no MediaProjection.
        return sttPublisher(authLoader,
                langs,
                isSupportVip,
                path,
                callback,
                mode,
                autoTrans,
                null);
    }

    private Flowable<SttResult> sttRecordPublisher(
            CredentialProvider authLoader,
            Language lang,
            String ref,
            boolean isSupportVip,
            File path,
            OnTranslateCallback callback) {
        // The engine is chosen by language, tier and the ref string. It is recorded so
        // stopListening can stop it.
        SttEngine sttEngine = PolicyManager.from(mContext).getSttEngine(lang, isSupportVip, ref);
        mRunningSttEngine = sttEngine;
        // Results from the engine's recording recogniser move to the main thread. Errors are
        // logged when online and when an authLoader is present, and every result is reported
        // before being returned.
        return sttEngine.startRecordStt(authLoader, lang, path).observeOn(AndroidSchedulers.mainThread())
                .map(sttResult -> {
                    if (sttResult.step == STEP_STT_ERROR && NetworkState.from(mContext).isConnected() && authLoader != null)
                        DataManager.from(mContext).simpleErrorLog(sttResult.engineCode, sttResult.error.getExtraMsg());
                    if (callback != null)
                        callback.onTranslateStatus(sttResult.error, sttResult.step, sttResult, null, null, null);
                    return sttResult;
                });
    }


    public Flowable<TransResult> transPublisher(
            CredentialProvider authLoader,
            Language oLang,
            Language tLang,
            boolean isSupportVip,
            String src,
            OnTranslateCallback callback, boolean collectUsageData,
            Object key) {
        // The engine is chosen by target language and tier, and recorded so stopTrans can find it.
        TransEngine transEngine = PolicyManager.from(mContext).getTransEngine(tLang, isSupportVip);
        mRunningTransEngine = transEngine;
        return transEngine.translate(authLoader,
                oLang,
                tLang,
                src)
                .observeOn(AndroidSchedulers.mainThread()).map(transResult -> {
                    // The key is set before the callback, so the callback can match the result to
                    // its request.
                    transResult.key = key;
                    // Error steps are logged only when collectUsageData is true, the device is
                    // online and an authLoader is present.
                    if (collectUsageData && transResult.step == STEP_TRANS_ERROR && NetworkState.from(mContext).isConnected() && authLoader != null)
                        DataManager.from(mContext).simpleErrorLog(transResult.engineCode, transResult.error.getExtraMsg());
                    if (callback != null)
                        callback.onTranslateStatus(transResult.error, transResult.step, null, transResult, null, null);
                    return transResult;
                });
    }

    public void startRecordAndTrans(CredentialProvider authLoader,
                                    Language[] possibleLang,
                                    Language langTrans,
                                    File path,
                                    OnTranslateCallback callback,
                                    SttEngine.Mode mode,
                                    boolean autoTrans,
                                    MediaProjection mediaProjection) {
        stopAll();
        mCurrentCallback = callback;
        // Speech runs with the tier fixed to false. When autoTrans is true, realtime transcription
        // is used.
        Disposable disposable = sttPublisher(authLoader,
                possibleLang,
                false,
                path,
                callback,
                mode,
                autoTrans,
                mediaProjection)
                .filter(sr -> {
                    // A recognition result passes when it is final, or when it already carries a
                    // translation; in the second case interim realtime results pass too.
                    // Everything else was reported by sttPublisher and is recycled here.
                    boolean res = sr.step == STEP_STT_RESULT && (sr.isFinal || sr.isHasTranslation());
                    if (!res)
                        sr.recycle();
                    return res;
                })
                .concatMap(sr -> {
                    Flowable<TransResult> translation;
                    // An engine-supplied translation is wrapped as a STEP_TRANS_RESULT. It is
                    // reported only when autoTrans is true, but it is emitted in every case.
                    if (sr.isHasTranslation()) {
                        TransResult transResult = TransResult.obtain(STEP_TRANS_RESULT,
                                sr.getResult(),
                                sr.getTranslation(),
                                sr.getLangOrig(),
                                sr.getTargetLanguage(),
                                sr.getEngineCode(),
                                sr.isFinal());
                        if (autoTrans && callback != null) {
                            callback.onTranslateStatus(ERR_NONE, STEP_TRANS_RESULT, null, transResult, null, null);
                        }
                        translation = Flowable.just(transResult);
                    } else {
                        // Unlike startVoiceTranslate, candidate selection always applies here.
                        // langTrans wins when it is set; otherwise the candidate other than the
                        // recognised language is chosen, so {zh, en} recognising en translates to
                        // zh.
                        Language targetLang = sr.langOrig;
                        // 未指定目标语言时，从候选语言中选择另一种
                        Language confirmLang = langTrans;
                        if (confirmLang == null || confirmLang == Language.none_none) {
                            if (possibleLang.length > 1) {
                                if (possibleLang[0] == targetLang)
                                    confirmLang = possibleLang[1];
                                else confirmLang = possibleLang[0];
                            } else
                                confirmLang = possibleLang[0];
                        }
                        targetLang = confirmLang;
                        // Translates the recognised text with the tier false, and reports each
                        // step through the callback.
                        translation = transPublisher(authLoader,
                                sr.langOrig,
                                targetLang,
                                false,
                                sr.result,
                                callback);
                    }
                    // The text and language have already been passed on, so the speech result can
                    // be recycled.
                    sr.recycle();
                    return translation;
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // STEP_ALL_DONE is sent only when the stream completes normally, not when
                        // it is disposed. The callback is used here without a null check, so this
                        // method needs a non-null callback.
                        callback.onTranslateStatus(ERR_NONE, STEP_ALL_DONE, null, null, null, null);
                    }
                })
                .subscribe(TransResult::recycle, throwable -> {
                            log(getErrorStr(throwable));
                            // The callback is told of the failure while it is still registered as
                            // mCurrentCallback, and the field is cleared only afterwards.
                            callback.onTranslateStatus(fromException(throwable, ERR_UNKNOWN), 0, null, null, null, null);
                            mCurrentCallback = null;
                        },
                        () -> mCurrentCallback = null);
        mDisposables.add(disposable);
    }

    /**
     * 启动录音音频转写并翻译
     *
     * @param callback
     */
    public void startRecordAndTrans(CredentialProvider authLoader,
                                    Language possibleLang,
                                    Language langTrans,
                                    String ref,
                                    boolean autoTrans,
                                    File path,
                                    OnTranslateCallback callback) {
        stopAll();
        mCurrentCallback = callback;
        // autoTrans is passed in sttRecordPublisher's isSupportVip position, so it selects the
        // engine tier. Later stages are observed on io.
        Disposable disposable = sttRecordPublisher(authLoader,
                possibleLang,
                ref,
                autoTrans,
                path,
                callback)
                .observeOn(Schedulers.io())
                .filter(sr -> {
                    // Only final recognition results are translated; everything else is recycled.
                    boolean res = sr.step == STEP_STT_RESULT && sr.isFinal;
                    if (!res)
                        sr.recycle();
                    return res;
                })
                .concatMap(sr -> {
                    // The source language is always possibleLang rather than the recognised one.
                    // The tier is false, and the result carries an empty key.
                    Flowable<TransResult> transResultFlowable = transPublisher(authLoader,
                            possibleLang,
                            langTrans,
                            false,
                            sr.result,
                            callback, false);
                    // The text has been handed to transPublisher, so the speech result can be
                    // recycled.
                    sr.recycle();
                    return transResultFlowable;
                })
                .subscribe(TransResult::recycle, throwable -> {
                            log(getErrorStr(throwable));
                            // The callback is cleared first, then told of the failure with step 0.
                            mCurrentCallback = null;
                            if (callback != null) {
                                callback.onTranslateStatus(fromException(throwable, ERR_UNKNOWN),
                                        0,
                                        null,
                                        null,
                                        null,
                                        null);
                            }
                        },
                        () -> mCurrentCallback = null);
        mDisposables.add(disposable);
    }

    public void startTts(CredentialProvider authLoader,
                         Language lang,
                         boolean isSupportVip,
                         String text,
                         OnTranslateCallback callback, boolean needStop) {
        // With needStop false, the running task keeps going, but mCurrentCallback is replaced. The
        // replaced callback then no longer receives ERR_STOP_ALL from a later stopAll.
        if (needStop)
            stopAll();
        mCurrentCallback = callback;
        processEnginePublisher(ttsPublisher(authLoader, lang, isSupportVip, text, callback), callback);
    }

    public void startTts(CredentialProvider authLoader,
                         Language lang,
                         boolean isSupportVip,
                         String text) {
        // Starts speech without stopping the current task and with no callback. Clearing
        // mCurrentCallback means a later stopAll reports to no one, though the stream is still
        // tracked and cancelled by it.
        mCurrentCallback = null;
        processEnginePublisher(ttsPublisher(authLoader, lang, isSupportVip, text, null), null);
    }
}
