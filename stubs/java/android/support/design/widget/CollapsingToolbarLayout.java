package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the design library's CollapsingToolbarLayout (not served): a plain FrameLayout,
 * which draws no title.
 */
public class CollapsingToolbarLayout extends FrameLayout {

    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The color is ignored, unlike the real setter.
     */
    public void setExpandedTitleColor(int color) {
    }
}
