package android.support.v7.widget;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the support library's PopupMenu (not served), on the framework's PopupMenu.
 */
public class PopupMenu extends android.widget.PopupMenu {

    public PopupMenu(Context context, View anchor) {
        super(context, anchor);
    }
}
