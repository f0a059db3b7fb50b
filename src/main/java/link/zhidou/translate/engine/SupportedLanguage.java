/*
 * Lists the languages the engines recognise as BCP-47 codes and turns such codes back into
 * languages. The codes always come from PolicyManager's auto-recognised set, in enum order without
 * none_none, whatever engine ref is asked for.
 */
package link.zhidou.translate.engine;

import java.util.ArrayList;

/**
 * 各引擎（按引擎编号）支持的语言。
 */
public class SupportedLanguage {

    /**
     * BCP-47 codes the engine with the given ref ("A1", "A6") recognises.
     */
    public static String[] getSupports(String engineRef) {
        ArrayList<Language> languages = new ArrayList<>(PolicyManager.getAutoRecognizedLanguages());
        String[] codes = new String[languages.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = languages.get(i).code;
        }
        return codes;
    }

    /**
     * The languages of the given codes.
     */
    public static ArrayList<Language> supportsToLanguage(String[] codes) {
        ArrayList<Language> languages = new ArrayList<>();
        for (String code : codes) {
            Language language = Language.from(code);
            // Codes that name no known language are dropped, and a repeat is kept once: {"en",
            // "en-US"} gives only en_US, since "en" resolves to the first English constant.
            if (language != Language.none_none && !languages.contains(language)) {
                languages.add(language);
            }
        }
        return languages;
    }
}
