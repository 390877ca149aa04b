package com.privirex.app.util;

import java.util.Locale;

/**
 * The languages the app can be set to, in the order of the language spinner in the settings.
 * AUTO follows the system language. The constant names are what the preferences store, the same
 * names as the older Language.
 */
public enum LocaleUtils {
    AUTO, EN, ZH;

    /**
     * Returns null for an ordinal outside the enum.
     */
    public static LocaleUtils fromOrdinal(int ordinal) {
        for (LocaleUtils language : LocaleUtils.values()) {
            if (language.ordinal() == ordinal) {
                return language;
            }
        }
        return null;
    }

    /**
     * Lowercase code such as "en" or "zh". AUTO gives the system language, which may be one the
     * app has no constant for, such as "ru" or "ja".
     */
    public static String toLanguageCode(LocaleUtils language) {
        return language == AUTO ? Locale.getDefault().getLanguage().toLowerCase()
                : language.name().toLowerCase();
    }

    /**
     * Accept-Language header value: zh-CN,zh for Chinese, en-US,en for anything else.
     */
    public static String getAcceptLanguage(LocaleUtils language) {
        return normalizeLanguage(toLanguageCode(language)).equals("zh") ? "zh-CN,zh" : "en-US,en";
    }

    /**
     * Keeps only the language part of a tag, in lower case: "zh-CN" and "zh_tw" both give "zh". A
     * null tag gives "".
     */
    public static String normalizeLanguage(String language) {
        if (language == null) {
            return "";
        }
        String lang = language.trim().toLowerCase();
        int cut = lang.indexOf('-');
        if (cut < 0) {
            cut = lang.indexOf('_');
        }
        return cut < 0 ? lang : lang.substring(0, cut);
    }
}
