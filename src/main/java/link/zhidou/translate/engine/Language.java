package link.zhidou.translate.engine;

import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

/**
 * 引擎支持的语言。名称为 "语言_地区"，code 为 BCP-47 标签。
 */
public enum Language {

    zh_CN("zh-CN", R.string.tranenL_zh_CN),
    zh_TW("zh-TW", R.string.tranenL_zh_TW),
    en_US("en-US", R.string.tranenL_en_US),
    ja_JP("ja-JP", R.string.tranenL_ja_JP),
    ko_KR("ko-KR", R.string.tranenL_ko_KR),
    fr_FR("fr-FR", R.string.tranenL_fr_FR),
    de_DE("de-DE", R.string.tranenL_de_DE),
    es_ES("es-ES", R.string.tranenL_es_ES),
    ru_RU("ru-RU", R.string.tranenL_ru_RU),
    ar_SA("ar-SA", R.string.tranenL_ar_SA),
    vi_VN("vi-VN", R.string.tranenL_vi_VN),
    ug_CN("ug-CN", R.string.tranenL_ug_CN),
    kk_KZ("kk-KZ", R.string.tranenL_kk_KZ),
    none_none("und", R.string.tranenL_none_none),
    ;

    /**
     * BCP-47 标签，如 "zh-CN"
     */
    public final String code;
    /**
     * 语言显示名的字符串资源
     */
    public final int resIdDesc;

    Language(String code, int resIdDesc) {
        this.code = code;
        this.resIdDesc = resIdDesc;
    }

    /**
     * Primary language subtag, such as "zh" for zh_CN.
     */
    public String languageCode() {
        return code.split("-")[0];
    }

    /**
     * Looks a language up by its name ("en_US") or BCP-47 tag ("en-US"); a tag that names only the
     * language ("en") gives the first constant of that language. Never returns null: unknown codes
     * give none_none.
     */
    public static Language from(String code) {
        if (TextUtils.isEmpty(code)) {
            return none_none;
        }
        String tag = code.replace('_', '-');
        for (Language language : values()) {
            if (language.code.equalsIgnoreCase(tag)) {
                return language;
            }
        }
        String[] subtags = tag.split("-");
        String primary = subtags[0];
        if (primary.equalsIgnoreCase("zh") && subtags.length > 1 && subtags[1].equalsIgnoreCase("Hant")) {
            return zh_TW;
        }
        for (Language language : values()) {
            if (language != none_none && language.languageCode().equalsIgnoreCase(primary)) {
                return language;
            }
        }
        return none_none;
    }

    /**
     * The language of a locale, or none_none.
     */
    public static Language from(Locale locale) {
        return from(locale.toLanguageTag());
    }

    /**
     * Picks the language for identified BCP-47 tags, best first. A candidate that matches any tag
     * wins (the earliest tag first); else the language of the best tag; else the first candidate.
     * Never returns null.
     */
    public static Language fromBCP47LanguageCode(List<String> tagsByConfidence, List<Language> candidates) {
        for (String tag : tagsByConfidence) {
            for (Language candidate : candidates) {
                if (candidate.code.equalsIgnoreCase(tag)) {
                    return candidate;
                }
            }
            String primary = tag.split("-")[0];
            for (Language candidate : candidates) {
                if (candidate.languageCode().equalsIgnoreCase(primary)) {
                    return candidate;
                }
            }
        }
        Language best = tagsByConfidence.isEmpty() ? none_none : from(tagsByConfidence.get(0));
        if (best != none_none || candidates.isEmpty()) {
            return best;
        }
        return candidates.get(0);
    }
}
