package link.zhidou.zdlibrary.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The display languages the app offers, each with its own name.
 */
public enum SysLocale {
    en("English", Locale.ENGLISH),
    zh("简体中文", Locale.SIMPLIFIED_CHINESE),
    zh_TW("繁體中文", Locale.TRADITIONAL_CHINESE),
    ar("العربية", new Locale("ar")),
    de("Deutsch", Locale.GERMAN),
    es("Español", new Locale("es")),
    fr("Français", Locale.FRENCH),
    ja("日本語", Locale.JAPANESE),
    ko("한국어", Locale.KOREAN),
    ru("Русский", new Locale("ru")),
    ug("ئۇيغۇرچە", new Locale("ug")),
    vi("Tiếng Việt", new Locale("vi"));

    public final String displayName;
    public final Locale locale;

    SysLocale(String displayName, Locale locale) {
        this.displayName = displayName;
        this.locale = locale;
    }

    /**
     * The entry of a locale's language (Chinese of Taiwan, Hong Kong or Macau, or written in
     * traditional script, is zh_TW); en for a language not offered.
     */
    public static SysLocale from(Locale locale) {
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            String country = locale.getCountry();
            return "Hant".equals(locale.getScript()) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country) ? zh_TW : zh;
        }
        for (SysLocale sysLocale : values()) {
            if (sysLocale.locale.getLanguage().equals(language)) {
                return sysLocale;
            }
        }
        return en;
    }

    /**
     * The entry of the locale the context's resources use now.
     */
    public static SysLocale getResourceLocale(Context context) {
        return from(context.getResources().getConfiguration().getLocales().get(0));
    }

    /**
     * Switches the context's resources (and the application's) to the given locale.
     */
    @SuppressWarnings("deprecation")
    public static void setResourceToLocale(Context context, SysLocale sysLocale) {
        if (context == null || sysLocale == null) {
            return;
        }
        for (Resources res : new Resources[]{context.getResources(), context.getApplicationContext().getResources()}) {
            Configuration config = new Configuration(res.getConfiguration());
            config.setLocale(sysLocale.locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }
}
