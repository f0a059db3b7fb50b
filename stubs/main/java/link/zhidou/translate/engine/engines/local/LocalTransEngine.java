/*
 * Stand-in for the cloud translation engines behind PolicyManager (outside services). It translates
 * phrase by phrase with the small glossary in glossary.tsv (stubs/main/resources, one column per
 * language); words it lacks stay as they are. No network.
 */
package link.zhidou.translate.engine.engines.local;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.Flowable;
import link.zhidou.translate.engine.EngError;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.engines.BaseEngine;
import link.zhidou.translate.engine.engines.CredentialProvider;
import link.zhidou.translate.engine.engines.trans.TransEngine;
import link.zhidou.translate.engine.engines.trans.TransResult;

/**
 * Glossary translation.
 */
public class LocalTransEngine extends BaseEngine implements TransEngine {

    public static final String ENGINE_CODE = "LOCAL-T";
    /**
     * Languages written without spaces between words.
     */
    private static final Set<Language> NO_SPACES = EnumSet.of(Language.zh_CN, Language.zh_TW, Language.ja_JP);

    /**
     * One row per meaning: the phrase of each language, or null.
     */
    private List<Map<Language, String>> mGlossary;

    public LocalTransEngine(Context context) {
        super(context);
    }

    @Override
    public Flowable<TransResult> translate(CredentialProvider credentialProvider, Language from, Language to, String text) {
        return Flowable.fromCallable(() -> {
            if (TextUtils.isEmpty(text)) {
                return TransResult.obtain(EngError.ERR_TRANS_UNKNOWN, text, from, to, ENGINE_CODE);
            }
            String result;
            try {
                result = from == to ? text : translate(from, to, text);
            } catch (IOException e) {
                return TransResult.obtain(EngError.ERR_TRANS_GET_API_FAILED, text, from, to, ENGINE_CODE);
            }
            return TransResult.obtain(STEP_TRANS_RESULT, text, result, from, to, ENGINE_CODE, true);
        });
    }

    private String translate(Language from, Language to, String text) throws IOException {
        List<Map<Language, String>> glossary = glossary();
        StringBuilder out = new StringBuilder();
        boolean lastTranslated = false;
        int i = 0;
        while (i < text.length()) {
            String best = null;
            String bestTarget = null;
            if (i == 0 || !isWordChar(text.charAt(i - 1)) || NO_SPACES.contains(from)) {
                for (Map<Language, String> row : glossary) {
                    String phrase = row.get(from);
                    String target = row.get(to);
                    if (phrase == null || target == null || (best != null && phrase.length() <= best.length())) {
                        continue;
                    }
                    int end = i + phrase.length();
                    if (text.regionMatches(true, i, phrase, 0, phrase.length())
                            && (end == text.length() || !isWordChar(text.charAt(end)) || NO_SPACES.contains(from))) {
                        best = phrase;
                        bestTarget = target;
                    }
                }
            }
            if (best == null) {
                char c = text.charAt(i++);
                if (!(c == ' ' && lastTranslated && NO_SPACES.contains(to) && i < text.length()
                        && startsPhrase(glossary, from, to, text, i))) {
                    out.append(c);
                }
                if (c != ' ') {
                    lastTranslated = false;
                }
                continue;
            }
            if (out.length() > 0 && isWordChar(out.charAt(out.length() - 1)) && !NO_SPACES.contains(to)) {
                out.append(' ');
            }
            out.append(bestTarget);
            lastTranslated = true;
            i += best.length();
        }
        return out.toString();
    }

    private static boolean startsPhrase(List<Map<Language, String>> glossary, Language from, Language to, String text, int i) {
        for (Map<Language, String> row : glossary) {
            String phrase = row.get(from);
            if (phrase != null && row.get(to) != null && text.regionMatches(true, i, phrase, 0, phrase.length())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) && Character.UnicodeScript.of(c) != Character.UnicodeScript.HAN
                && Character.UnicodeScript.of(c) != Character.UnicodeScript.HIRAGANA
                && Character.UnicodeScript.of(c) != Character.UnicodeScript.KATAKANA;
    }

    private synchronized List<Map<Language, String>> glossary() throws IOException {
        if (mGlossary != null) {
            return mGlossary;
        }
        InputStream in = LocalTransEngine.class.getResourceAsStream("glossary.tsv");
        if (in == null) {
            throw new IOException("glossary.tsv missing");
        }
        List<Map<Language, String>> glossary = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String[] header = null;
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] cells = line.split("\t");
                if (header == null) {
                    header = cells;
                    continue;
                }
                Map<Language, String> row = new HashMap<>();
                for (int c = 0; c < cells.length && c < header.length; c++) {
                    if (!cells[c].trim().isEmpty()) {
                        row.put(Language.valueOf(header[c].trim()), cells[c].trim());
                    }
                }
                glossary.add(row);
            }
        }
        mGlossary = glossary;
        return glossary;
    }
}
