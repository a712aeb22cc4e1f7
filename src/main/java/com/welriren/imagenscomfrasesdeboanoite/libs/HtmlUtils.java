package com.welriren.imagenscomfrasesdeboanoite.libs;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * Text with simple HTML marks (bold names) for TextViews.
 */
public class HtmlUtils {

    public static Spanned fromHtml(String html) {
        // The two-argument Html.fromHtml exists from API level 24.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static Spanned toSpanned(String html) {
        return fromHtml(html);
    }

    /** Keeps the marks of the text and turns its line breaks into HTML ones. */
    public static String toHtml(String text) {
        // Null or empty gives ""; "a\nb" gives "a<br>b". Other characters, < and & included, pass
        // through unchanged.
        return TextUtils.isEmpty(text) ? "" : text.replace("\n", "<br>");
    }
}
