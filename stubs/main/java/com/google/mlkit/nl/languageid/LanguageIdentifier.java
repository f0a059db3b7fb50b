/*
 * Stand-in for ML Kit's LanguageIdentifier (com.google.mlkit.nl.languageid, not served). Instead of
 * ML Kit's model it tells languages by the Unicode script of the letters (Han, Kana, Hangul, Arabic,
 * Cyrillic, Latin); between the languages of one script it hands on to the served language-detector
 * (com.optimaize.languagedetector) with the built-in profiles of the app's languages, or, where the
 * detector has no profile (Uyghur, Kazakh), goes by letters found only in one language of a script.
 */
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.optimaize.langdetect.DetectedLanguage;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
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
     * The app's languages (link.zhidou.translate.engine.Language) that share their script with
     * another one and have a built-in profile.
     */
    private static final List<String> PROFILES = Arrays.asList("de", "en", "es", "fr", "vi", "ja", "zh-CN", "zh-TW");
    /**
     * Letters found in only one language of their script.
     */
    private static final String UG_LETTERS = "ېۆۇۈڭھئۋ";
    private static final String KK_LETTERS = "әғқңөұүһі";

    private final LanguageDetector mDetector;

    LanguageIdentifier() {
        try {
            // Every probability is kept, so that the languages of a script can be weighed.
            mDetector = LanguageDetectorBuilder.create(NgramExtractors.standard()).probabilityThreshold(0)
                    .withProfiles(new LanguageProfileReader().read(PROFILES)).build();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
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
            float[] weights = weights(tags, text);
            for (int t = 0; t < tags.length; t++) {
                float confidence = share * weights[t];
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
     * How a script's share splits among its languages: by the detector where it has them all, else
     * most to the language the letters single out and the rest to the others.
     */
    private float[] weights(String[] tags, String text) {
        float[] weights = new float[tags.length];
        if (tags.length > 1 && PROFILES.containsAll(Arrays.asList(tags))) {
            float sum = 0;
            for (DetectedLanguage language : mDetector.getProbabilities(text)) {
                int t = Arrays.asList(tags).indexOf(language.getLocale().toString());
                if (t >= 0) {
                    weights[t] = (float) language.getProbability();
                    sum += weights[t];
                }
            }
            if (sum > 0) {
                for (int t = 0; t < tags.length; t++) {
                    weights[t] /= sum;
                }
                return weights;
            }
        }
        for (int t = 0; t < tags.length; t++) {
            weights[t] = tags.length == 1 ? 1f : t == 0 ? 0.8f : 0.2f / (tags.length - 1);
        }
        return weights;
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
                return containsAny(text, Character.UnicodeScript.HIRAGANA, Character.UnicodeScript.KATAKANA) ? "ja" : "zh-CN,zh-TW,ja";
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
                return "en,fr,de,es,vi";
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
