/*
 * Maps any Chinese default locale to "zh" and every other locale to "en".
 */
package com.drarivel.utils;

import java.util.Locale;

/**
 * 语言环境
 */

public class LocaleUtil {
    public static String getLocale() {
        Locale l = Locale.getDefault();
        return l.getLanguage().equalsIgnoreCase("zh") ? "zh" : "en";
    }
}
