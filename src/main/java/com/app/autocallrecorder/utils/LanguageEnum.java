/*
 * Names the choices of the older language dialog, each with its label in its own script.
 */
package com.app.autocallrecorder.utils;

/**
 * The languages of the older language dialog, in the order of the codes that
 * AppUtils.changeLanguage applies; the ordinal is kept in PREF_LANGUAGE_POSTION.
 */
public enum LanguageEnum {
    /**
     * The order must stay in step with AppUtils' code list: HINDI, ordinal 1, maps to "hi", and
     * PERSIAN, ordinal 10, maps to "fa".
     */
    SYSTEM("System default"),
    HINDI("हिन्दी"),
    FRENCH("Français"),
    SPANISH("Español"),
    ARABIC("العربية"),
    BENGALI("বাংলা"),
    RUSSIAN("Русский"),
    GERMAN("Deutsch"),
    ITALIAN("Italiano"),
    FILIPINO("Filipino"),
    PERSIAN("فارسی");

    private final String label;

    LanguageEnum(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
