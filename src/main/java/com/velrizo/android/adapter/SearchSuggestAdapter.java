/*
 * Shows search suggestions as buttons and acts on a tap according to callFromActivity. That value
 * decides at construction whether the activity is cast to MainActivity or AdvancedSearchActivity.
 * From the main screen, a tap opens AdvancedSearchActivity with the keyword. From advanced search,
 * a tap resets that activity's search state and requests page "1" of results for the suggestion.
 * Both paths first set the static AdvancedSearchAdapter.changedFilterSortDistance flag.
 */
package com.velrizo.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.velrizo.android.AdvancedSearchActivity;
import com.velrizo.android.Impl.AdvancedSearchImpl;
import com.velrizo.android.MainActivity;
import com.velrizo.android.MyApplication;
import com.velrizo.android.R;

import java.util.ArrayList;

public class SearchSuggestAdapter extends BaseAdapter {

    private ArrayList<String> resultSearchSuggestList;

    private LayoutInflater mInflater;

    /**
     * Must equal one of the two AdvancedSearchActivity constants; with any other value mInflater
     * is never set, the first inflation throws, and the outer catch returns a null view.
     */
    private int callFromActivity = 0;
    private boolean isWindowOpen = false;
    private AdvancedSearchImpl advancedSearchImpl;
    private Activity activity;
    private MainActivity mainActivity;
    private AdvancedSearchActivity advancedSearchActivity;

    public SearchSuggestAdapter(Activity actvty,
                                ArrayList<String> resultSearchSuggestList, int callFromActivity,
                                AdvancedSearchImpl advancedSearchImpl) {

        this.resultSearchSuggestList = resultSearchSuggestList;

        this.callFromActivity = callFromActivity;
        // The cast throws ClassCastException if the activity is not of the type the constant
        // names.
        if (this.callFromActivity == AdvancedSearchActivity.CALL_FROM_MAINACTIVITY) {
            mainActivity = (MainActivity) actvty;
        } else if (this.callFromActivity == AdvancedSearchActivity.CALL_FROM_ADVANCEDSEARCH) {
            advancedSearchActivity = (AdvancedSearchActivity) actvty;
        }

        this.advancedSearchImpl = advancedSearchImpl;
    }

    @Override
    public int getCount() {

        return resultSearchSuggestList.size();
    }

    @Override
    public Object getItem(int position) {

        return resultSearchSuggestList.get(position);

    }

    @Override
    public long getItemId(int position) {

        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {

            // Create the necessary layout in only one time so we have more
            // performance

            if (convertView == null) {

                if (callFromActivity == AdvancedSearchActivity.CALL_FROM_MAINACTIVITY) {
                    mInflater = (LayoutInflater) mainActivity
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                } else if (callFromActivity == AdvancedSearchActivity.CALL_FROM_ADVANCEDSEARCH) {
                    mInflater = (LayoutInflater) advancedSearchActivity
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }
                // Inflated with no parent, so the layout's root params are not applied.
                convertView = mInflater.inflate(R.layout.btn_item, null);
            }

            final Button btnItem = (Button) convertView
                    .findViewById(R.id.btnItemText);
            btnItem.setText(resultSearchSuggestList.get(position));

            // Set on every bind so the listener captures this row's position and button.
            btnItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    try {
                        // Set before branching so both call paths see it.
                        AdvancedSearchAdapter.changedFilterSortDistance = true;
                        if (callFromActivity == AdvancedSearchActivity.CALL_FROM_MAINACTIVITY) {

                            Intent intent = new Intent(mainActivity,
                                    AdvancedSearchActivity.class);
                            // getText returns a CharSequence, so the extra is stored as a
                            // CharSequence rather than a String.
                            intent.putExtra("search_keyword", btnItem.getText());
                            mainActivity.startActivity(intent);
                        }

                        if (callFromActivity == AdvancedSearchActivity.CALL_FROM_ADVANCEDSEARCH) {
                            // Cleared before edtSearch.setText below, so the flag is already false
                            // when the new text lands.
                            advancedSearchActivity.searchTextChanged = false;
                            advancedSearchActivity.closeMap();
                            advancedSearchActivity.popupWindow.dismiss();
                            advancedSearchActivity.edtSearch
                                    .setText(resultSearchSuggestList
                                            .get(position));

                            // Read back from the field, so it equals the suggestion string just
                            // set.
                            advancedSearchActivity.search_keyword = advancedSearchActivity.edtSearch
                                    .getText().toString();

                            // Clear previous search results
                            advancedSearchActivity.clearDealAdapter();
                            // Reset together with the cleared adapter so the fresh result list
                            // starts unscrolled.
                            advancedSearchActivity.scrolled = false;

                            // Clear filter params before get search result
                            advancedSearchImpl.clearFilterParams(false);

                            // The first search after selectedFilter is false passes
                            // NONE_CALL_ACTIVITY and then sets the flag; later searches pass
                            // CALL_FROM_ADVANCEDSEARCH.
                            if (!MyApplication.selectedFilter) {

                                advancedSearchImpl.getSearchResultList(
                                        advancedSearchActivity.search_keyword,
                                        "", "", AdvancedSearchActivity.NONE_CALL_ACTIVITY, false, AdvancedSearchActivity.PAGE_SIZE,
                                        true, "1");
                                MyApplication.selectedFilter = true;

                            } else {

                                // Same request as the branch above except for the fourth argument:
                                // page "1" of PAGE_SIZE results for the keyword.
                                advancedSearchImpl.getSearchResultList(
                                        advancedSearchActivity.search_keyword,
                                        "", "", AdvancedSearchActivity.CALL_FROM_ADVANCEDSEARCH, false, AdvancedSearchActivity.PAGE_SIZE,
                                        true, "1");
                            }

                        }

                    } catch (Exception e) {
                        // A failure part-way leaves earlier steps done, such as the popup
                        // dismissed without a search started.
                        e.printStackTrace();
                    }
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
