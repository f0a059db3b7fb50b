/*
 * Stand-in for ML Kit's LanguageIdentifier (com.google.mlkit.nl.languageid, not served). Instead of
 * ML Kit's model it tells languages by the Unicode script of the letters (Han, Kana, Hangul, Arabic,
 * Cyrillic, Latin) and by letters found only in one language of a script.
 */
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Identifies the language of a text.
 */
public class LanguageIdentifier {

    private static final float THRESHOLD = 0.01f;
    /**
     * Letters found in only one language of their script.
     */
    private static final String UG_LETTERS = "ېۆۇۈڭھئۋ";
    private static final String KK_LETTERS = "әғқңөұүһі";
    private static final String VI_LETTERS = "ăâđêôơưạảấầẩẫậắằẳẵặẹẻẽếềểễệỉịọỏốồổỗộớờởỡợụủứừửữựỳỵỷỹ";
    private static final String DE_LETTERS = "äöüß";
    private static final String ES_LETTERS = "ñ¿¡";
    private static final String FR_LETTERS = "çèêëîïœàù";

    LanguageIdentifier() {
    }

    /**
     * Possible languages of the text, most confident first; one "und" entry when it has no letters.
     */
    public Task<List<IdentifiedLanguage>> identifyPossibleLanguages(String text) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        int letters = 0;
        String lower = text.toLowerCase();
        for (int i = 0; i < lower.length(); ) {
            int cp = lower.codePointAt(i);
            i += Character.charCount(cp);
            String tag = tagOf(cp, lower);
            if (tag != null) {
                counts.put(tag, counts.getOrDefault(tag, 0) + 1);
                letters++;
            }
        }
        List<IdentifiedLanguage> languages = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            float share = (float) entry.getValue() / letters;
            String[] tags = entry.getKey().split(",");
            // The language singled out gets most of its script's share, the others of the script the rest.
            for (int t = 0; t < tags.length; t++) {
                float confidence = tags.length == 1 ? share : t == 0 ? share * 0.8f : share * 0.2f / (tags.length - 1);
                if (confidence >= THRESHOLD) {
                    languages.add(new IdentifiedLanguage(tags[t], confidence));
                }
            }
        }
        if (languages.isEmpty()) {
            languages.add(new IdentifiedLanguage("und", 1f));
        }
        Collections.sort(languages, (a, b) -> Float.compare(b.getConfidence(), a.getConfidence()));
        return Tasks.forResult(languages);
    }

    /**
     * Comma-separated tags of the letter's script, the likeliest first, or null for no letter.
     */
    private static String tagOf(int cp, String text) {
        if (!Character.isLetter(cp)) {
            return null;
        }
        switch (Character.UnicodeScript.of(cp)) {
            case HAN:
                return containsAny(text, Character.UnicodeScript.HIRAGANA, Character.UnicodeScript.KATAKANA) ? "ja" : "zh";
            case HIRAGANA:
            case KATAKANA:
                return "ja";
            case HANGUL:
                return "ko";
            case ARABIC:
                return containsAny(text, UG_LETTERS) ? "ug,ar" : "ar,ug";
            case CYRILLIC:
                return containsAny(text, KK_LETTERS) ? "kk,ru" : "ru,kk";
            case LATIN:
                if (containsAny(text, VI_LETTERS)) {
                    return "vi,en";
                } else if (containsAny(text, DE_LETTERS)) {
                    return "de,en";
                } else if (containsAny(text, ES_LETTERS)) {
                    return "es,en";
                } else if (containsAny(text, FR_LETTERS)) {
                    return "fr,en";
                }
                return "en";
            default:
                return null;
        }
    }

    private static boolean containsAny(String text, String letters) {
        for (int i = 0; i < letters.length(); i++) {
            if (text.indexOf(letters.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsAny(String text, Character.UnicodeScript... scripts) {
        for (int i = 0; i < text.length(); i++) {
            for (Character.UnicodeScript script : scripts) {
                if (Character.UnicodeScript.of(text.charAt(i)) == script) {
                    return true;
                }
            }
        }
        return false;
    }
}
