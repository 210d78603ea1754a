package com.velrizo.android.Impl;

import android.widget.AbsListView;

/**
 * Asks its owner for the next page when the list is scrolled near its end. Page 1 is loaded by the
 * owner, so the first call asks for page 2, and no further page is asked for until the list has
 * grown. A list that was emptied for a new search starts again from page 1.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

	private int visibleThreshold = 5;
	private int currentPage = 1;
	private int previousTotal = 0;
	private boolean loading = true;

	public abstract void onLoadMore(int page);

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// A shorter list means a new search emptied it, so paging restarts from page 1.
		if (totalItemCount < previousTotal) {
			currentPage = 1;
			previousTotal = 0;
			loading = true;
		}
		if (loading && totalItemCount > previousTotal) {
			loading = false;
			previousTotal = totalItemCount;
		}
		// Example: 40 items, 10 visible and first visible 25 give 30 <= 30, so the next page is
		// asked for.
		if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {
			currentPage++;
			loading = true;
			onLoadMore(currentPage);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
