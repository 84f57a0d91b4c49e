/*
 * A fixed table of display names and language codes, each name written in its own language.
 */
package com.app.autocallrecorder.utils;

/**
 * The languages offered in the language dialog. Entry 0 follows the device language.
 */
public class LanguageList {

    /**
     * One immutable entry; the constructor is package-private, so new entries are made only inside
     * this package.
     */
    public static class Language {
        public final String LANGUAGE;
        public final String LANGUAGE_CODE;

        Language(String language, String languageCode) {
            LANGUAGE = language;
            LANGUAGE_CODE = languageCode;
        }
    }

    public static final Language[] LANGUAGES = {
            new Language("Device language", ""),
            new Language("English", "en"),
            new Language("हिन्दी", "hi"),
            new Language("Español", "es"),
            new Language("Français", "fr"),
            new Language("Deutsch", "de"),
    };
}
