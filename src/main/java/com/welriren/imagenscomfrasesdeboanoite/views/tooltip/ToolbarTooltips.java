package com.welriren.imagenscomfrasesdeboanoite.views.tooltip;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.welriren.imagenscomfrasesdeboanoite.R;

/**
 * The app bar's tooltip, shown once on this device until it is tapped away.
 */
public class ToolbarTooltips {

    private final Activity activity;
    private final SharedPreferences preferences;

    private ToolbarTooltips(Activity activity) {
        this.activity = activity;
        this.preferences = activity.getSharedPreferences("tooltips", Context.MODE_PRIVATE);
    }

    public static ToolbarTooltips create(Activity activity) {
        return new ToolbarTooltips(activity);
    }

    /** Shows the app bar's tooltip if it was never closed. */
    public void show() {
        showTooltip(R.id.toolbar_notifications_tooltip_relative_layout, null);
    }

    /** Shows the tooltip view with that id, next to the anchor when there is one. */
    public void showTooltip(final int tooltipId, View anchor) {
        final View tooltip = activity.findViewById(tooltipId);
        // The id's resource entry name is the preference key, so each tooltip is remembered on its
        // own. Renaming the id shows it again.
        final String key = activity.getResources().getResourceEntryName(tooltipId);
        // Nothing is shown if this layout lacks the view or it was closed before.
        if (tooltip == null || preferences.getBoolean(key, false))
            return;
        if (anchor != null)
            tooltip.setX(anchor.getX());
        tooltip.setVisibility(View.VISIBLE);
        tooltip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tooltip.setVisibility(View.GONE);
                // Only a tap on the tooltip itself records it as closed.
                preferences.edit().putBoolean(key, true).apply();
            }
        });
    }
}
