/*
 * Reads and writes the screen translation settings through two stores. The on/off switch, the
 * prompt time, the idle mode and the voice source go to plain preferences through SPUtils. Each
 * language choice is stored by PolicyManager under its own key. Each kind of translation
 * (full-screen, voice, tap) has a source key and a target key, and every target getter reads the
 * current source first and passes it along with the target key. The list getters supply the
 * choices offered: both full-screen sides come from the OCR translation list, and voice and tap
 * both use the voice translation list.
 */
package link.zhidou.free.talk.screentranslation;

import android.content.Context;

import java.util.ArrayList;

import link.zhidou.free.talk.base.MApp;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.PolicyManager;
import link.zhidou.zdlibrary.pref.SPUtils;

/**
 * Stored settings of screen translation: whether it is switched on, and the languages, modes and
 * times its windows use.
 */
public class LanguagePrefs {
    /**
     * Key of the on/off switch in SPUtils storage. Changing this string would make existing
     * installs lose their stored value.
     */
    private static final String KEY_SCREEN_TRANSLATION_ENABLED = "PREF_SCREEN_TRANSLATION_ENABLED";

    /**
     * Whether the user switched screen translation on (off by default).
     */
    public static boolean isScreenTranslationEnabled(Context context) {
        return SPUtils.getBoolean(context, KEY_SCREEN_TRANSLATION_ENABLED, false);
    }

    /**
     * Stores the screen translation switch.
     */
    public static void setScreenTranslationEnabled(Context context, boolean enabled) {
        SPUtils.putBoolean(context, KEY_SCREEN_TRANSLATION_ENABLED, enabled);
    }

    /**
     * The battery prompt key and the last two keys go to SPUtils. The six language keys go to
     * PolicyManager and must stay distinct from each other, so that each side of each kind keeps
     * its own choice.
     */
    private static final String KEY_BATTERY_OPT_PROMPT_TIME = "PREF_SCREEN_TRANSLATION_BATTERY_OPT_PROMPT_TIME";
    private static final String KEY_FULL_SCREEN_ORIG = "PREF_SCREEN_TRANSLATION_FULL_SCREEN_ORIG";
    private static final String KEY_FULL_SCREEN_TRANS = "PREF_SCREEN_TRANSLATION_FULL_SCREEN_TRANS";
    private static final String KEY_VOICE_ORIG = "PREF_SCREEN_TRANSLATION_VOICE_ORIG";
    private static final String KEY_VOICE_TRANS = "PREF_SCREEN_TRANSLATION_VOICE_TRANS";
    private static final String KEY_TAP_ORIG = "PREF_SCREEN_TRANSLATION_TAP_ORIG";
    private static final String KEY_TAP_TRANS = "PREF_SCREEN_TRANSLATION_TAP_TRANS";
    private static final String KEY_IDLE_MODE = "PREF_SCREEN_TRANSLATION_IDLE_MODE";
    private static final String KEY_VOICE_SOURCE = "PREF_SCREEN_TRANSLATION_VOICE_SOURCE";

    /**
     * When the battery-optimization prompt was last answered; 0 when never.
     */
    public static long getBatteryOptPromptTime(Context context) {
        return SPUtils.getLong(context, KEY_BATTERY_OPT_PROMPT_TIME, 0L);
    }

    /**
     * Stores whatever time the caller passes. Storing 0 makes getBatteryOptPromptTime report the
     * prompt as never answered.
     */
    public static void setBatteryOptPromptTime(Context context, long time) {
        SPUtils.putLong(context, KEY_BATTERY_OPT_PROMPT_TIME, time);
    }

    /**
     * Idle look of the floating ball: 0 semi-transparent, 1 half hidden at the edge.
     */
    public static int getIdleMode(Context context) {
        return SPUtils.getInt(context, KEY_IDLE_MODE, 0);
    }

    /**
     * The mode is stored without a range check, so values other than 0 and 1 are kept exactly as
     * given.
     */
    public static void setIdleMode(Context context, int mode) {
        SPUtils.putInt(context, KEY_IDLE_MODE, mode);
    }

    /**
     * Sound voice translation listens to: 0 the phone's own playback, 1 the microphone.
     */
    public static int getVoiceSource(Context context) {
        return SPUtils.getInt(context, KEY_VOICE_SOURCE, 0);
    }

    public static void setVoiceSource(Context context, int source) {
        // Like the idle mode, the source is stored without a range check.
        SPUtils.putInt(context, KEY_VOICE_SOURCE, source);
    }

    /**
     * Source languages full-screen translation can read in a screenshot.
     */
    public static ArrayList<Language> getFullScreenOrigLanguages() {
        // Wraps the result in a new ArrayList so the caller gets its own list. The two full-screen
        // getters each build a separate copy of the same OCR language list.
        return new ArrayList<>(PolicyManager.from(MApp.get()).getSupportedOcrTransLanguages());
    }

    /**
     * Target languages of full-screen translation.
     */
    public static ArrayList<Language> getFullScreenTransLanguages() {
        return new ArrayList<>(PolicyManager.from(MApp.get()).getSupportedOcrTransLanguages());
    }

    /**
     * Languages of voice and tap translation, for both sides.
     */
    public static ArrayList<Language> getLanguageList() {
        // No copy is made here, unlike the full-screen getters; voice and tap share this one list
        // for both of their sides.
        return PolicyManager.from(MApp.get()).getSupportedVoiceTransLanguages();
    }

    public static Language getFullScreenOrigLanguage(Context context) {
        return PolicyManager.from(context).getCustomLanguage(KEY_FULL_SCREEN_ORIG);
    }

    public static Language getFullScreenTransLanguage(Context context) {
        // The full-screen source is read first and passed along with the target key, so every call
        // to this getter also reads the source key.
        return PolicyManager.from(context).getCustomLanguage(KEY_FULL_SCREEN_TRANS, getFullScreenOrigLanguage(context));
    }

    public static void setFullScreenOrigLanguage(Context context, Language language) {
        // Writes only the source key; the target is written separately by
        // setFullScreenTransLanguage.
        PolicyManager.from(context).setCustomLanguage(KEY_FULL_SCREEN_ORIG, language);
    }

    public static void setFullScreenTransLanguage(Context context, Language language) {
        PolicyManager.from(context).setCustomLanguage(KEY_FULL_SCREEN_TRANS, language);
    }

    public static Language getVoiceOrigLanguage(Context context) {
        return PolicyManager.from(context).getCustomLanguage(KEY_VOICE_ORIG);
    }

    public static Language getVoiceTransLanguage(Context context) {
        // Follows the same pattern as the full-screen pair: the stored voice source is looked up
        // and handed in with the target key.
        return PolicyManager.from(context).getCustomLanguage(KEY_VOICE_TRANS, getVoiceOrigLanguage(context));
    }

    public static void setVoiceOrigLanguage(Context context, Language language) {
        PolicyManager.from(context).setCustomLanguage(KEY_VOICE_ORIG, language);
    }

    public static void setVoiceTransLanguage(Context context, Language language) {
        PolicyManager.from(context).setCustomLanguage(KEY_VOICE_TRANS, language);
    }

    /**
     * Languages of tap (dwell) and swipe translation, set in the tap panel and the settings page.
     */
    public static Language getTapOrigLanguage(Context context) {
        return PolicyManager.from(context).getCustomLanguage(KEY_TAP_ORIG);
    }

    public static Language getTapTransLanguage(Context context) {
        // Same pairing again: the tap source language is read before the tap target and passed
        // along with it.
        return PolicyManager.from(context).getCustomLanguage(KEY_TAP_TRANS, getTapOrigLanguage(context));
    }

    public static void setTapOrigLanguage(Context context, Language language) {
        PolicyManager.from(context).setCustomLanguage(KEY_TAP_ORIG, language);
    }

    public static void setTapTransLanguage(Context context, Language language) {
        PolicyManager.from(context).setCustomLanguage(KEY_TAP_TRANS, language);
    }
}
