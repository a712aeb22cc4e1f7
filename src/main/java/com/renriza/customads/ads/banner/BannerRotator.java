/*
 * Rotates three text blocks of a banner, sliding one block down out of view while the next slides
 * in from above, once every four seconds. start() records the mode and posts a task that reposts
 * itself on a Handler. Each run calls rotate(), which picks the two-block or three-block cycle,
 * and both cycles advance the shared step counter. stop() removes the pending task. Below
 * Honeycomb nothing is posted and no animation runs, so the blocks stay as laid out.
 */
package com.renriza.customads.ads.banner;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

public class BannerRotator {

	private LinearLayout firstLayout;
	private LinearLayout secondLayout;
	private LinearLayout thirdLayout;
	private boolean alternateMode = true;

	/**
	 * Created without a Looper argument, so it posts to the thread that builds the rotator; the
	 * rotator must therefore be constructed on the thread that owns the views.
	 */
	private Handler handler = new Handler();
	private int intervalMillis = 4000;
	/**
	 * Position in the current cycle, shared by both modes and not reset by start(). It runs 0 to 1
	 * in default mode and 0 to 2 in alternate mode.
	 */
	private int step = 0;

	private Runnable rotateTask = new Runnable() {
		@Override
		public void run() {
			// The task posts itself again before rotating, so the loop keeps running every
			// intervalMillis until stop() removes it or the banner leaves its closed screen.
			if (hasAnimationSupport() && firstLayout.isAttachedToWindow()) {
				handler.postDelayed(this, intervalMillis);
				rotate();
			}
		}
	};

	public BannerRotator(LinearLayout firstLayout, LinearLayout secondLayout,
			LinearLayout thirdLayout) {
		this.firstLayout = firstLayout;
		this.secondLayout = secondLayout;
		this.thirdLayout = thirdLayout;
	}

	public void start(boolean alternate) {
		alternateMode = alternate;
		if (hasAnimationSupport()) {
			// The first rotation comes one interval after start, not at once.
			handler.postDelayed(rotateTask, intervalMillis);
		}
	}

	private void rotate() {
		if (alternateMode) {
			cycleAlternate();
		} else {
			cycleDefault();
		}
	}

	// Swaps between the first and third block only.
	private void cycleDefault() {
		// Hiding all three first leaves only this step's two blocks visible; the second block is
		// never shown in this mode.
		firstLayout.setVisibility(View.INVISIBLE);
		secondLayout.setVisibility(View.INVISIBLE);
		thirdLayout.setVisibility(View.INVISIBLE);

		switch (step) {
		case 0:
			firstLayout.setVisibility(View.VISIBLE);
			slideOut(firstLayout);
			thirdLayout.setVisibility(View.VISIBLE);
			slideIn(thirdLayout);
			break;
		case 1:
			firstLayout.setVisibility(View.VISIBLE);
			slideIn(firstLayout);
			thirdLayout.setVisibility(View.VISIBLE);
			slideOut(thirdLayout);
			break;
		// Reached only when alternate mode left step at 2. It repeats case 1, and the counter then
		// goes to 3 and wraps to 0.
		case 2:
			firstLayout.setVisibility(View.VISIBLE);
			slideIn(firstLayout);
			thirdLayout.setVisibility(View.VISIBLE);
			slideOut(thirdLayout);
			break;
		}
		step++;
		if (step > 1) {
			step = 0;
		}
	}

	// Cycles through all three blocks.
	private void cycleAlternate() {
		firstLayout.setVisibility(View.INVISIBLE);
		secondLayout.setVisibility(View.INVISIBLE);
		thirdLayout.setVisibility(View.INVISIBLE);

		// Example: step 0 slides the first block out and the second in, step 1 the second out and
		// the third in, and step 2 the third out and the first in; step then wraps from 3 to 0.
		switch (step) {
		case 0:
			firstLayout.setVisibility(View.VISIBLE);
			slideOut(firstLayout);
			secondLayout.setVisibility(View.VISIBLE);
			slideIn(secondLayout);
			break;
		case 1:
			secondLayout.setVisibility(View.VISIBLE);
			slideOut(secondLayout);
			thirdLayout.setVisibility(View.VISIBLE);
			slideIn(thirdLayout);
			break;
		case 2:
			firstLayout.setVisibility(View.VISIBLE);
			slideIn(firstLayout);
			thirdLayout.setVisibility(View.VISIBLE);
			slideOut(thirdLayout);
			break;
		}
		step++;
		if (step > 2) {
			step = 0;
		}
	}

	public void stop() {
		if (hasAnimationSupport()) {
			// Drops every pending post of the task, which ends the loop; an animation already
			// running still finishes.
			handler.removeCallbacks(rotateTask);
		}
	}

	@SuppressLint("NewApi")
	private void slideIn(LinearLayout view) {
		if (hasAnimationSupport()) {
			// Moves the view from 200 pixels above its laid-out position down to it over 500 ms.
			ObjectAnimator animator = ObjectAnimator.ofFloat(view,
					"translationY", -200, 0);
			animator.setDuration(500);
			animator.start();
		}
	}

	@SuppressLint("NewApi")
	private void slideOut(LinearLayout view) {
		if (hasAnimationSupport()) {
			// Moves the view from its laid-out position to 200 pixels below it over 500 ms, where
			// it stays until a later slideIn starts it again from -200.
			ObjectAnimator animator = ObjectAnimator.ofFloat(view,
					"translationY", 0, 200);
			animator.setDuration(500);
			animator.start();
		}
	}

	private boolean hasAnimationSupport() {
		// Gates every ObjectAnimator use, since that class exists only from Honeycomb on.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
