package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the design library's CollapsingToolbarLayout (not served): a FrameLayout that
 * keeps its title and title colour.
 */
public class CollapsingToolbarLayout extends FrameLayout {

    private CharSequence title;
    private int expandedTitleColor;

    public CollapsingToolbarLayout(Context context) {
        super(context);
    }

    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setExpandedTitleColor(int color) {
        this.expandedTitleColor = color;
    }
}
