/*
 * Turns a fling into a horizontal swipe callback for subclasses. A fling counts as a swipe only if
 * it stays within 250 px vertically, travels more than 120 px horizontally and is faster than 200
 * px/s horizontally. Otherwise it returns false so other handling can proceed.
 */
package com.elvaza.cta.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class SwipeListener extends GestureDetector.SimpleOnGestureListener {
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
			return false;
		}
		// finger moves right to left
		if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			// Example: x goes from 500 to 300, a 200 px drop, with velocityX of -800. |-800|
			// exceeds 200, so this is a left swipe.
			return swipeLeft();
		} else {
			// finger moves left to right
			if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				return swipeRight();
			}
		}
		return false;
	}

	protected abstract boolean swipeLeft();

	protected abstract boolean swipeRight();
}
