/*
 * Stand-in for ML Kit's IdentifiedLanguage (com.google.mlkit.nl.languageid, not served): one
 * possible language of a text with its confidence.
 */
package com.google.mlkit.nl.languageid;

public final class IdentifiedLanguage {

    private final String mLanguageTag;
    private final float mConfidence;

    IdentifiedLanguage(String languageTag, float confidence) {
        mLanguageTag = languageTag;
        mConfidence = confidence;
    }

    /**
     * BCP-47 tag, "und" when no language was found.
     */
    public String getLanguageTag() {
        return mLanguageTag;
    }

    public float getConfidence() {
        return mConfidence;
    }
}
