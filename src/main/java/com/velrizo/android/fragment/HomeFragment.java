/*
 * Lists the deals for one sub-navigation button's slug, loads further pages on a worker thread as
 * the list scrolls, and opens a tapped deal's link in WebViewActivity. Each load posts its results
 * back after a one-second delay and appends them to resultListFromServer; while isListLoading is
 * set, further loads are ignored. The first deal decides the display. If it carries an accordion
 * region name, the deals are grouped in an ExpandableListView with one header per region;
 * otherwise they go into a flat ListView through DealsAdapter. headerList and childList persist
 * across loads and feed the grouping.
 */
package com.velrizo.android.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.velrizo.android.Impl.EndlessScrollListener;
import com.velrizo.android.MainActivity;
import com.velrizo.android.R;
import com.velrizo.android.WebViewActivity;
import com.velrizo.android.adapter.DealsAdapter;
import com.velrizo.android.adapter.ExpandableListAdapter;
import com.velrizo.android.dao.HomeListDao;
import com.velrizo.android.model.ButtonModel;
import com.velrizo.android.model.Child;
import com.velrizo.android.model.Deal;
import com.velrizo.android.util.Print;
import com.velrizo.android.util.SystemFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint({ "ValidFragment", "InflateParams" })
public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener {
	// Slug of the selected button, set in onCreateView and reused for every later page request.
	private String Slug;

	private Handler handler = new Handler();

	public HomeFragment() {

	}

	// Non-default constructor; it keeps selectedSubNavigationButton in the arguments, which the
	// system hands back to a fragment it recreates through the empty constructor.
	public HomeFragment(ButtonModel selectedSubNavigationButton) {
		try {
			this.selectedSubNavigationButton = selectedSubNavigationButton;
			Bundle arguments = new Bundle();
			arguments.putSerializable("selectedSubNavigationButton", selectedSubNavigationButton);
			setArguments(arguments);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ListView lstHome;
	private ExpandableListView lstExpandable;
	private DealsAdapter homeListAdapter;
	private ExpandableListAdapter expandableListAdapter;
	// Only the first load uses this; later pages use the page number that EndlessScrollListener
	// passes in.
	private String pages = "1";
	private ProgressBar loading_progress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = null;
		try {
			selectedSubNavigationButton = (ButtonModel) getArguments().getSerializable("selectedSubNavigationButton");
			rootView = inflater.inflate(R.layout.main_fragment_list, container, false);
			loading_progress = (ProgressBar) rootView.findViewById(R.id.loading_progress);
			Slug = selectedSubNavigationButton.Slug;
			lstHome = (ListView) rootView.findViewById(R.id.lstHome);
			lstExpandable = (ExpandableListView) rootView.findViewById(R.id.lstExpandable);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lstExpandable.getLayoutParams();
			lp.topMargin = SystemFunctions.convertDpToPixel(12);
			lstExpandable.setLayoutParams(lp);
			// Keeps at most one group expanded at a time
			lstExpandable.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				int lastClickedPosition = -1;

				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					// True when the clicked group is collapsed and should open. With group 1 open,
					// clicking group 3 collapses 1 and opens 3 scrolled to the top; clicking 3
					// again only collapses it.
					boolean isExpanded = !lstExpandable.isGroupExpanded(groupPosition);
					lstExpandable.collapseGroup(lastClickedPosition);
					if (isExpanded) {
						lstExpandable.expandGroup(groupPosition);
						lstExpandable.setSelectionFromTop(groupPosition, 0);
					}
					lastClickedPosition = groupPosition;
					// Returning true stops the list's own toggle, which would otherwise undo the
					// explicit expand or collapse above.
					return true;
				}
			});
			lstHome.setOnScrollListener(mEndlessScrollListener);
			lstHome.setScrollingCacheEnabled(false);
			lstHome.setOnItemClickListener(this);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Called outside the try, so the first page is requested even if the setup above threw.
		loadData(Slug, pages);
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The click position is used directly as an index into resultListFromServer.
		Deal clickListItemObj = resultListFromServer.get(arg2);
		print.log("clickListItemObj.dealLink : " + clickListItemObj.dealLink);
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		intent.putExtra("deallink", clickListItemObj.dealLink);
		startActivity(intent);
	}

	private EndlessScrollListener mEndlessScrollListener = new EndlessScrollListener() {

		@Override
		public void onLoadMore(int page) {
			// A request that arrives while a load is running is dropped by the isListLoading
			// check, not queued.
			loadData(Slug, String.valueOf(page));
		}

	};

	private void loadData(final String Slug, final String pageStart) {
		print.log("loadData - Slug : " + selectedSubNavigationButton.LinkText);
		try {
			final HomeListDao homeListDao = new HomeListDao();
			// Set here and cleared only inside the posted runnable; both run on the UI thread, so
			// at most one load is in flight.
			if (isListLoading == false) {
				isListLoading = true;
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {

						final ArrayList<Deal> page = new ArrayList<Deal>();
						try {
							boolean status = homeListDao.getItemsStatus(Slug, pageStart);
							// On any fetch error, page stays empty, and the UI step still runs,
							// clears the flag and hides the progress bar.
							page.addAll(homeListDao.getItems(status));
						} catch (Exception e) {
							e.printStackTrace();
						}

						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									isListLoading = false;
									// Results are appended, never replaced, so each page adds to the list
									// the adapter already holds, here on the UI thread.
									resultListFromServer.addAll(page);
									print.log("resultListFromServer size: " + resultListFromServer.size());
									String accordionregionname = "";
									try {
										// The first deal decides the mode. With an empty list,
										// get(0) throws and the empty default selects the flat
										// list.
										accordionregionname = resultListFromServer.get(0).accordionregionname;
									} catch (Exception e) {
									}
									try {
										// The text "null" counts as having no region name.
										if (accordionregionname.isEmpty() == false && accordionregionname.equals("null") == false) {
											ArrayList<Child> dealAsAccordion = createExpandableList(resultListFromServer);
											HashMap<String, List<Deal>> expandableListDetail = convertListToHashMap(dealAsAccordion);
											expandableListAdapter = new ExpandableListAdapter(getActivity(), headerList, expandableListDetail);
											lstExpandable.setAdapter(expandableListAdapter);
											lstExpandable.setVisibility(View.VISIBLE);
											lstHome.setVisibility(View.GONE);
										} else {
											// The flat adapter is created once; later loads only
											// notify it about the rows appended to
											// resultListFromServer.
											if (homeListAdapter != null) {
												homeListAdapter.notifyDataSetChanged();
											} else {
												homeListAdapter = new DealsAdapter(getActivity(), resultListFromServer);
												lstHome.setAdapter(homeListAdapter);
											}
											lstHome.setVisibility(View.VISIBLE);
											lstExpandable.setVisibility(View.GONE);
										}
										// MainActivity's static flag is handled after the first
										// completed load that sees it set, then cleared.
										if (MainActivity.callDeepLinkForList) {
											MainActivity.secondScrollChangePosition(MainActivity.homeViewPager.getCurrentItem());
											MainActivity.callDeepLinkForList = false;
										}
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										// Hidden in finally, so a failure while building either
										// adapter still removes the spinner.
										loading_progress.setVisibility(View.GONE);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 1000);
					}
				});
				t.start();
				t.setPriority(Thread.MAX_PRIORITY);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isListLoading = false;

	// A plain linear search. headerList keeps first-seen order, which becomes the group order.
	private boolean isHasHeaderName(ArrayList<String> headerList, String newAccordionname) {
		for (int i = 0; i < headerList.size(); i++) {
			if (headerList.get(i).equals(newAccordionname)) {
				return true;
			}
		}
		return false;
	}

	private ArrayList<Deal> findChildListWithHeaderName(String accordionname) {
		for (int i = 0; i < childList.size(); i++) {
			if (childList.get(i).headerName.equals(accordionname)) {
				return childList.get(i).childList;
			}
		}
		return new ArrayList<Deal>();
	}

	private ArrayList<Child> createExpandableList(ArrayList<Deal> deals) {
		// Adds one Child per deal, so a region appears as many times as it has deals; the map
		// built later keeps one list per region because put overwrites equal keys. Once a region
		// has a non-empty list in childList, later calls reuse that list instead of scanning the
		// deals again.
		for (int i = 0; i < deals.size(); i++) {
			String newAccordionname = deals.get(i).accordionregionname;
			if (isHasHeaderName(headerList, newAccordionname) == false) {
				headerList.add(newAccordionname);
			}
			Child child = new Child();
			if (findChildListWithHeaderName(newAccordionname).isEmpty()) {
				child.childList = createChildListWithHeaderName(deals, newAccordionname);
			} else {
				child.childList = findChildListWithHeaderName(newAccordionname);
			}
			child.headerName = newAccordionname;
			childList.add(child);
		}
		return childList;
	}

	private ArrayList<Child> childList = new ArrayList<Child>();

	private ArrayList<Deal> createChildListWithHeaderName(ArrayList<Deal> deals, String newAccordionname) {
		ArrayList<Deal> childList = new ArrayList<Deal>();
		for (int i = 0; i < deals.size(); i++) {
			// Exact, case-sensitive match. A deal with a null region name makes equals throw, and
			// the caller's catch absorbs it.
			if (deals.get(i).accordionregionname.equals(newAccordionname)) {
				childList.add(deals.get(i));
			}
		}
		return childList;
	}

	private HashMap<String, List<Deal>> convertListToHashMap(ArrayList<Child> dealAsAccordion) {

		HashMap<String, List<Deal>> expandableListDetail = new HashMap<String, List<Deal>>();

		for (int i = 0; i < dealAsAccordion.size(); i++) {
			expandableListDetail.put(dealAsAccordion.get(i).headerName, dealAsAccordion.get(i).childList);
		}
		return expandableListDetail;
	}

	// Every loaded page accumulates here; both onItemClick and the grouping read from this list.
	private ArrayList<Deal> resultListFromServer = new ArrayList<Deal>();
	private ArrayList<String> headerList = new ArrayList<String>();
	private Print print = new Print(false, "HomeFragment");
	private ButtonModel selectedSubNavigationButton;
}
