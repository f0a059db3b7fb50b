package link.zhidou.translate.engine;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import io.reactivex.Single;
import link.zhidou.translate.engine.engines.local.LocalOcrEngine;
import link.zhidou.translate.engine.engines.local.LocalSttEngine;
import link.zhidou.translate.engine.engines.local.LocalTransEngine;
import link.zhidou.translate.engine.engines.local.LocalTtsEngine;
import link.zhidou.translate.engine.engines.ocr.OcrEngine;
import link.zhidou.translate.engine.engines.stt.SttEngine;
import link.zhidou.translate.engine.engines.trans.TransEngine;
import link.zhidou.translate.engine.engines.tts.TtsEngine;
import link.zhidou.zdlibrary.pref.SPUtils;

/**
 * 引擎策略：按语言分配转写、翻译、合成和识图引擎，并保存用户选择的语言。
 */
public class PolicyManager {

    private static PolicyManager sInstance;

    /**
     * Languages that have no speech synthesis.
     */
    private static final Set<Language> NO_TTS = EnumSet.of(Language.kk_KZ, Language.none_none);

    private final Context mContext;
    private final SttEngine mSttEngine;
    private final TransEngine mTransEngine;
    private final TtsEngine mTtsEngine;
    private final OcrEngine mOcrEngine;

    /**
     * The PolicyManager of the application.
     */
    public static synchronized PolicyManager from(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new PolicyManager(app);
        }
        return sInstance;
    }

    private PolicyManager(Context context) {
        mContext = context;
        mTransEngine = new LocalTransEngine(context);
        mSttEngine = new LocalSttEngine(context, mTransEngine);
        mTtsEngine = new LocalTtsEngine(context);
        mOcrEngine = new LocalOcrEngine(context);
    }

    /**
     * Loads the engine policy. The local engines need no server policy.
     */
    public Single<EngError> initConfig() {
        return Single.just(EngError.ERR_NONE);
    }

    public SttEngine getSttEngine(Language lang, boolean isSupportVip) {
        return mSttEngine;
    }

    /**
     * Engine for a recording with the given engine ref ("A1", "A6").
     */
    public SttEngine getSttEngine(Language lang, boolean isSupportVip, String ref) {
        return mSttEngine;
    }

    /**
     * Engine that tells several candidate languages apart.
     */
    public SttEngine getSttAutoEngine() {
        return mSttEngine;
    }

    /**
     * Never null.
     */
    public TransEngine getTransEngine(Language langTrans, boolean isSupportVip) {
        return mTransEngine;
    }

    /**
     * Null when the language has no speech synthesis.
     */
    public TtsEngine getTtsEngine(Language lang, boolean isSupportVip) {
        return isTtsSupported(lang) ? mTtsEngine : null;
    }

    /**
     * Null when text of the language cannot be recognised in images.
     */
    public OcrEngine getOcrEngine(Language langOrig, boolean isSupportVip) {
        return getSupportedOcrTransLanguages().contains(langOrig) ? mOcrEngine : null;
    }

    public static boolean isTtsSupported(Language lang) {
        return lang != null && !NO_TTS.contains(lang);
    }

    /**
     * The language stored under the key; by default the language of the system locale (English
     * when it has none).
     */
    public Language getCustomLanguage(String prefKey) {
        Language def = Language.from(Locale.getDefault());
        return getStored(prefKey, def == Language.none_none ? Language.en_US : def);
    }

    /**
     * The language stored under the key; by default one that differs from other.
     */
    public Language getCustomLanguage(String prefKey, Language other) {
        return getStored(prefKey, other == Language.en_US ? Language.zh_CN : Language.en_US);
    }

    public void setCustomLanguage(String prefKey, Language language) {
        if (language != null) {
            SPUtils.putString(mContext, prefKey, language.name());
        }
    }

    public void resetCustomLanguage(String prefKey) {
        SPUtils.remove(mContext, prefKey);
    }

    private Language getStored(String prefKey, Language def) {
        String name = SPUtils.getString(mContext, prefKey, null);
        if (TextUtils.isEmpty(name)) {
            return def;
        }
        Language language = Language.from(name);
        return language == Language.none_none ? def : language;
    }

    /**
     * Languages of voice translation.
     */
    public ArrayList<Language> getSupportedVoiceTransLanguages() {
        return allLanguages();
    }

    /**
     * Languages of photo translation.
     */
    public Collection<Language> getSupportedOcrTransLanguages() {
        return allLanguages();
    }

    /**
     * Languages the language identification tells apart.
     */
    public static Collection<Language> getAutoRecognizedLanguages() {
        return allLanguages();
    }

    /**
     * The languages of list that are also in others, in the order of list.
     */
    public static ArrayList<Language> getCommonLanguages(List<Language> list, Collection<Language> others) {
        ArrayList<Language> common = new ArrayList<>(list);
        common.retainAll(others);
        return common;
    }

    private static ArrayList<Language> allLanguages() {
        ArrayList<Language> languages = new ArrayList<>(EnumSet.allOf(Language.class));
        languages.remove(Language.none_none);
        return languages;
    }
}
