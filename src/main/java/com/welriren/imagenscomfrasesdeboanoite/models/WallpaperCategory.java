/*
 * Parse model for wallpaper categories, with a paged list and a lookup by id. Localized names are
 * stored as fields whose keys carry a locale_ prefix, which getLocalizedName scans to pick the
 * name for a language.
 */
package com.welriren.imagenscomfrasesdeboanoite.models;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@ParseClassName("WallpaperCategory")
public class WallpaperCategory extends ParseObject {

    /**
     * Scans the loaded field names for ones containing locale, strips locale_ and compares the
     * rest with the language code, ignoring case. For code pt, a field named locale_pt or
     * locale_PT matches and its value is returned.
     */
    public String getLocalizedName(Language local) {
        Set<String> keySet = keySet();
        // Copies the key set into a list before looping over it.
        List<String> keys = new ArrayList<>(keySet);

        String match = null;
        for (String key : keys) {
            if (key.contains("locale")) {
                String lang = key.replace("locale_", "");
                if (lang.equalsIgnoreCase(local.getCode())) {
                    match = getString(key);
                    break;
                }
            }
        }

        // Null when no field matches the code.
        return match;
    }

    public static void fetchPage(final int page, final FindCallback<WallpaperCategory> callback) {
        ParseQuery<WallpaperCategory> query = ParseQuery.getQuery(WallpaperCategory.class);
        query.whereNotEqualTo("hidden", true);
        // Zero-based pages of 20 in ascending order field; page 1 skips 20.
        query.setSkip(page * 20);
        query.setLimit(20);
        query.orderByAscending("order");
        query.findInBackground(new FindCallback<WallpaperCategory>() {
            @Override
            public void done(List<WallpaperCategory> categories, ParseException e) {
                callback.done(categories, e);
            }
        });
    }

    public static void fetchById(String id, final GetCallback<WallpaperCategory> callback) {
        ParseQuery<WallpaperCategory> query = ParseQuery.getQuery(WallpaperCategory.class);
        // Loads one category with no included objects and passes the result or error through.
        query.getInBackground(id, new GetCallback<WallpaperCategory>() {
            @Override
            public void done(WallpaperCategory wallpaperCategory, ParseException e) {
                callback.done(wallpaperCategory, e);
            }
        });
    }
}
