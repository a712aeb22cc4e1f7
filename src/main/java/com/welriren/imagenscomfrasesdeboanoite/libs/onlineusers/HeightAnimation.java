/*
 * Animates a view's layout height linearly from startHeight to startHeight plus deltaHeight,
 * rewriting the view's layout params on every frame.
 */
package com.welriren.imagenscomfrasesdeboanoite.libs.onlineusers;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {
    final int deltaHeight;
    View view;
    int startHeight;

    public HeightAnimation(View v, int deltaHeight, int startHeight) {
        this.view = v;
        this.deltaHeight = deltaHeight;
        this.startHeight = startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        int newHeight;
        // interpolatedTime runs from 0 to 1. With a start of 0 and a delta of 48, the heights at
        // times 0, 0.5 and 1 are 0, 24 and 48, and the int cast truncates any fraction.
        newHeight = (int) (startHeight + deltaHeight * interpolatedTime);
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
