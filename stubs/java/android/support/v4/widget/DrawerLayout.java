package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's DrawerLayout (not served), under the obfuscated member name
 * that the app calls: e(gravity) opens the drawer, the child whose layout_gravity is that side;
 * closeDrawers() closes every drawer.
 */
public class DrawerLayout extends FrameLayout {

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void e(int gravity) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childGravity = ((LayoutParams) child.getLayoutParams()).gravity;
            if (childGravity != -1 && (Gravity.getAbsoluteGravity(childGravity, getLayoutDirection()) & gravity) == gravity)
                child.setVisibility(VISIBLE);
        }
    }

    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (((LayoutParams) child.getLayoutParams()).gravity != -1)
                child.setVisibility(GONE);
        }
    }
}
