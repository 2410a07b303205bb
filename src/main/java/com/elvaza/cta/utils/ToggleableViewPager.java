/*
 * A ViewPager whose swiping can be switched off at runtime. While disabled, it neither handles nor
 * intercepts touches, so dragging cannot change pages and touches pass on to other views.
 */
package com.elvaza.cta.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ToggleableViewPager extends ViewPager {
	/**
	 * Starts enabled, so the pager acts like a plain ViewPager until the flag is cleared.
	 */
	private boolean pagerEnabled = true;

	public ToggleableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return (this.pagerEnabled) ? super.onTouchEvent(event) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return (this.pagerEnabled) ? super.onInterceptTouchEvent(event) : false;
	}
	
	public void setPagerEnabled(boolean flag) {
		this.pagerEnabled = flag;
	}

}
