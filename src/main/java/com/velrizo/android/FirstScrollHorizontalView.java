package com.velrizo.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * The top channel bar. When the user lets go of it, the channel button nearest its centre is
 * selected.
 */
public class FirstScrollHorizontalView extends HorizontalScrollView {

	public FirstScrollHorizontalView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The parent handles the event first, and its result is returned unchanged.
		boolean handled = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			MainActivity.isFirstScrolled = true;
			MainActivity.firstScrollChangePosition(nearestButton(this, MainActivity.resultItems.firstScrollButtonList.size()));
		}
		return handled;
	}

	/**
	 * Child 0 of the button row is a spacer, so button i is child i + 1.
	 */
	static int nearestButton(HorizontalScrollView scrollView, int buttonCount) {
		ViewGroup row = (ViewGroup) scrollView.getChildAt(0);
		// Example: scrollX 300 and width 400 give centre 500, so a button spanning 450 to 550 is
		// at distance 0.
		int centre = scrollView.getScrollX() + scrollView.getWidth() / 2;
		int nearest = 0;
		int nearestDistance = Integer.MAX_VALUE;
		// The loop also stops at the row's last child, so a button list longer than the row is
		// never read past. With no buttons the result is 0.
		for (int i = 0; i < buttonCount && i + 1 < row.getChildCount(); i++) {
			View button = row.getChildAt(i + 1);
			int distance = Math.abs((button.getLeft() + button.getRight()) / 2 - centre);
			if (distance < nearestDistance) {
				nearestDistance = distance;
				nearest = i;
			}
		}
		return nearest;
	}
}
