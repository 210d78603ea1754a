package com.velrizo.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * The sub-channel bar. isDragging is true while the user drags it; on release the pager moves to
 * the sub-channel nearest its centre.
 */
public class SecondScrollHorizontalView extends HorizontalScrollView {

	public static boolean isDragging = false;

	public SecondScrollHorizontalView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		// Any move event counts as dragging until the finger lifts.
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			isDragging = true;
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			isDragging = false;
			// Pager page i is sub-channel button i. The bar reuses the channel bar's search, which
			// skips the spacer child.
			MainActivity.homeViewPager.setCurrentItem(FirstScrollHorizontalView.nearestButton(this,
					MainActivity.resultItems.secondScrollButtonList.size()));
		}
		return handled;
	}
}
