/*
 * Loads language records from the server and picks the one that fits the device locale, falling
 * back to the record flagged as default.
 */
package com.welriren.imagenscomfrasesdeboanoite.models;

import com.welriren.imagenscomfrasesdeboanoite.libs.LocaleUtils;
import com.parse.FindCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

@ParseClassName("Language")
public class Language extends ParseObject {
    // Getters

    public String getCode() {
        return getString("code");

    }

    public String getName() {
        return getString("name");

    }

    public boolean isDefault() {
        return getBoolean("isDefault");

    }

    // Methods

    public boolean isSameLanguage(Language language) {
        if (language == null) {
            return false;
        }

        // Equality is by server id, not by code, so both languages must already be saved.
        return language.getObjectId().equals(getObjectId());

    }

    // Queries

    public static void fetchAll(final LanguagesCallback callback) {
        // No constraints are set, so all languages come back up to the query's default result
        // limit.
        ParseQuery<Language> query = ParseQuery.getQuery(Language.class);

        query.findInBackground(new FindCallback<Language>() {
            @Override
            public void done(List<Language> items, ParseException e) {
                callback.done(items, e);
            }
        });
    }

    // Picks the language whose code matches, falling back to the default one.
    public static Language chooseLanguage(List<Language> languages) {
        String preferredCountryCode = LocaleUtils.getLanguageCode();

        // An exact code match wins over the default flag because of the two passes: with codes en
        // and pt, pt flagged default, device code en gives en, device code fr gives pt, and with
        // no match and no default the result is null. Each code must be non-null.
        for (Language lang:languages) {
            if (lang.getCode().equals(preferredCountryCode)) {
                return lang;
            }
        }

        for (Language lang:languages) {
            if (lang.isDefault()) {
                return lang;
            }
        }

        return null;

    }

    public interface LanguagesCallback {
        void done(List<Language> items, ParseException e);

    }
}
