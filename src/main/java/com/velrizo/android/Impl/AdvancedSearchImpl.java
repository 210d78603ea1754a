/*
 * Declares the callbacks a search screen provides; the filter adapter calls getSearchResultList to
 * rerun searches.
 */
package com.velrizo.android.Impl;

public interface AdvancedSearchImpl {

	void closeKeyboard();

	void clearFilterParams(boolean backFlag);

	void getSearchResultList(String pKeyword, String pSearchKeyword,
			String pSortKeyword, int request, boolean isMap,
			String pagingCount, boolean isLoad, String pPageIndex);
}
