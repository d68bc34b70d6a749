// Stand-in for ML Kit's TranslateLanguage: language codes used by the translator.
package com.google.mlkit.nl.translate;

public final class TranslateLanguage {

    public static final String ENGLISH = "en";
    public static final String SPANISH = "es";
    public static final String PORTUGUESE = "pt";

    private TranslateLanguage() {
    }
}
