package com.welriren.imagenscomfrasesdeboanoite.libs;

import java.util.Locale;

public class LocaleUtils {

    /**
     * The device's language as a two-letter code, e.g. "pt".
     */
    public static String getLanguageCode() {
        // Read on every call, so a change of language while running is seen.
        return Locale.getDefault().getLanguage();
    }
}
