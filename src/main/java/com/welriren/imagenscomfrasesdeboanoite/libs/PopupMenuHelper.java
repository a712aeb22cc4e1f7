package com.welriren.imagenscomfrasesdeboanoite.libs;

import android.app.Activity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

/**
 * Shows a menu resource as a popup on a view and hands the chosen item to the listener.
 */
public class PopupMenuHelper {

    public interface MenuItemListener {
        void onMenuItemClick(MenuItem item);
    }

    public static PopupMenu show(Activity activity, View anchor, int menuResource, final MenuItemListener listener) {
        PopupMenu menu = new PopupMenu(activity, anchor);
        menu.getMenuInflater().inflate(menuResource, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                listener.onMenuItemClick(item);
                // Returning true marks the click handled.
                return true;
            }
        });
        menu.show();
        // The menu is already showing when it is returned.
        return menu;
    }
}
