/*
 * Builds 300 ms slide animations for the board, each a horizontal move measured in parent widths;
 * the four public methods differ only in the start and end offsets they pass to slide.
 */
package com.evvenor.flyingAirliner;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/** Short slides of the board, relative to its parent's width. */
public class AnimationWrapper {
	private static Animation slide(float fromX, float toX) {
		// An offset of 1 is one full parent width, so slide(1, 0) starts just off the right edge
		// and ends in place; both y offsets are 0, so the board never moves vertically.
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
				Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0);
		a.setDuration(300);
		return a;
	}

	public static Animation inFromRightAnimation() {
		return slide(1, 0);
	}

	public static Animation outToLeftAnimation() {
		return slide(0, -1);
	}

	public static Animation inFromLeftAnimation() {
		return slide(-1, 0);
	}

	public static Animation outToRightAnimation() {
		return slide(0, 1);
	}
}
