/*
 * Stand-in for the support library's DrawerLayout, which support-v4 r7 lacks: a FrameLayout whose
 * child with layout_gravity start is the drawer, shown when open. As in the real one, the listener
 * hears onDrawerOpened / onDrawerClosed only once the drawer has settled in a new state, never from
 * inside a call that changes nothing.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

	public static final int LOCK_MODE_UNLOCKED = 0;
	public static final int LOCK_MODE_LOCKED_CLOSED = 1;

	public interface DrawerListener {
		void onDrawerSlide(View drawerView, float slideOffset);

		void onDrawerOpened(View drawerView);

		void onDrawerClosed(View drawerView);

		void onDrawerStateChanged(int newState);
	}

	private DrawerListener listener;
	private boolean open;
	private boolean settledOpen;

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawerListener(DrawerListener listener) {
		this.listener = listener;
	}

	/**
	 * The gravity is ignored, and onDrawerSlide and onDrawerStateChanged are never called, unlike
	 * the support library.
	 */
	public void openDrawer(int gravity) {
		moveDrawer(true);
	}

	public void closeDrawers() {
		moveDrawer(false);
	}

	public void setDrawerLockMode(int lockMode) {
		if (lockMode == LOCK_MODE_LOCKED_CLOSED)
			moveDrawer(false);
	}

	private View getDrawer() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
			if (gravity != -1 && (Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.LEFT) == Gravity.LEFT)
				return child;
		}
		return null;
	}

	private void moveDrawer(boolean open) {
		this.open = open;
		final View drawer = getDrawer();
		drawer.setVisibility(open ? VISIBLE : GONE);
		post(new Runnable() {
			@Override
			public void run() {
				if (DrawerLayout.this.open == settledOpen)
					return;
				settledOpen = DrawerLayout.this.open;
				if (listener == null)
					return;
				if (settledOpen)
					listener.onDrawerOpened(drawer);
				else
					listener.onDrawerClosed(drawer);
			}
		});
	}
}
