/*
 * Stand-in for ML Kit's language identification (com.google.mlkit.nl.languageid, not served on
 * Maven Central): the client that LanguageIdentifier stands in for.
 */
package com.google.mlkit.nl.languageid;

/**
 * Hands out the language identifier.
 */
public final class LanguageIdentification {

    private static final LanguageIdentifier CLIENT = new LanguageIdentifier();

    private LanguageIdentification() {
    }

    public static LanguageIdentifier getClient() {
        return CLIENT;
    }
}
