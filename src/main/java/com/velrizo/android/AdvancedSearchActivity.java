/*
 * Runs a deal search screen for a keyword, with a sort dialog, a facet filter list, a map view and
 * autocomplete suggestions. onCreate wires the views and starts the first search.
 * getSearchResultList fetches through SearchDao on a worker thread, then posts back through
 * handler to either replace or append dealListForAdapter and refresh the list and facet adapters.
 * Static fields (search_keyword, sort_keyword, scrolled, AdvancedSearchAdapter.search_key and
 * changedFilterSortDistance) link sorting, filtering, paging and map loads, so each later request
 * reuses the current keyword, filter and sort. Typing three or more characters asks
 * getSearchSuggest for a popup, and a connectivity receiver shows or hides a no-connection dialog.
 */
package com.velrizo.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrizo.android.Impl.AdvancedSearchImpl;
import com.velrizo.android.Impl.EndlessScrollListener;
import com.velrizo.android.adapter.AdvancedSearchAdapter;
import com.velrizo.android.adapter.DealsAdapter;
import com.velrizo.android.adapter.SearchSuggestAdapter;
import com.velrizo.android.dao.SearchAutoCompleteDao;
import com.velrizo.android.dao.SearchDao;
import com.velrizo.android.fragment.CustomHomeMapFragment;
import com.velrizo.android.model.Deal;
import com.velrizo.android.model.TopDealsAndFacets;
import com.velrizo.android.util.CoordinateLocation;
import com.velrizo.android.util.PreferenceDao;
import com.velrizo.android.util.Print;
import com.velrizo.android.util.SystemFunctions;
import com.velrizo.android.util.UIFunctions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity passes itself as a callback to AdvancedSearchAdapter and SearchSuggestAdapter,
 * which lets those adapters reach methods such as clearFilterParams.
 */
@SuppressLint("InflateParams")
public class AdvancedSearchActivity extends BaseFragmentActivity implements OnClickListener, OnItemClickListener, OnKeyListener, AdvancedSearchImpl {
	/**
	 * Created with the activity on the main thread; every worker thread posts its results through
	 * it so that views are only touched on the UI thread.
	 */
	private Handler handler = new Handler();
	public Button btnSearch, btnOrder, btnFilter;
	public ImageView btnMaps;
	private ListView listViewSuggest, lstFilter, lstSearch;
	private int screenWidth;
	private RelativeLayout lytOrder;
	private Dialog noConnDialog, dialog, markerDialog;
	public ImageView filterImage, sortImage;
	/**
	 * These fields are static, so their values outlive an instance. onCreate reads callFromClass
	 * to pick the first search mode, and paging reads search_keyword and sort_keyword to repeat
	 * the current query.
	 */
	public static String callFromClass = "", search_keyword = "", sort_keyword = "";
	public static PopupWindow popupWindow;
	public static EditText edtSearch;
	/**
	 * Kept as a string because it is passed unchanged to SearchDao together with the page number
	 * string.
	 */
	public static final String PAGE_SIZE = "20";
	private String searchKeywordOfSuggest = "";
	/**
	 * searchTextChanged controls whether typed text updates the suggestion keyword. isOpenMap
	 * records whether the map layout is currently shown instead of the list.
	 */
	public static boolean isOpenMap = false, searchTextChanged = true;
	/**
	 * isCallDeepLink is set when the server supplies the keyword. The next afterTextChanged then
	 * skips suggestions once and clears the flag, so filling the field from code does not open the
	 * popup. clickSearchButton makes the first search-button press use NONE_CALL_ACTIVITY and
	 * later presses use CALL_FROM_ADVANCEDSEARCH.
	 */
	private boolean isSearchSuggestWorking = false, isCallDeepLink = false, isSelectFilterButton = false, clickSearchButton, isSelectedOrder = false;
	private ArrayList<String> resultSearchSuggestList;
	public static FrameLayout mapFragmentLayout;
	/**
	 * true means the next result set is appended as a further page, and false means it replaces
	 * the list. onLoadMore sets it, and the end of every result handler resets it.
	 */
	public static boolean scrolled;
	public static final boolean SHOW_PROGRESS_DIALOG = true, NO_PROGRESS_DIALOG = false, INVISIBLE_MAP = false, VISIBLE_MAP = false;
	/**
	 * Values for getSearchResultList's callFromFiltre. CALL_FROM_MAINACTIVITY creates the facet
	 * adapter once and only refreshes it afterwards. CALL_FROM_ADVANCEDSEARCH always builds a new
	 * one from the latest facets. NONE_CALL_ACTIVITY leaves the facet list alone.
	 */
	public static final int NONE_CALL_ACTIVITY = 0, CALL_FROM_MAINACTIVITY = 1, CALL_FROM_ADVANCEDSEARCH = 2;
	private SearchAutoCompleteDao searchAutoCompleteDao;
	private AdvancedSearchAdapter advancedSearchAdapter;
	private SearchSuggestAdapter searchSuggestAdapter;
	private LinearLayout lytFilterButton;
	private ProgressDialog resultDialog;
	private Button btnCloseAdvancedActivity, btnEnEskidenEnYeniye, btnEnYenidenEnEskiye, btnEnCokSatan, btnFiyataGoreAzalan,
	               btnFiyataGoreArtan, btnYakindanUzaga, btnSirala, btnClearFilter, btnFilterOk;
	private TextView txtSearchResultCount;
	Print print = new Print(false, "AdvancedSearchActivity");
	private EndlessScrollListener mEndlessScrollListener = new EndlessScrollListener() {
		
		@Override
		public void onLoadMore(int page) {
			// Triggered only when new data needs to be appended to the list
			scrolled = true;
			// Passes the page index from the scroll listener as pageStart and keeps the current
			// filter and sort, without a progress dialog. Because scrolled is true, the result
			// handler appends items instead of clearing the list.
			getSearchResultList(search_keyword, AdvancedSearchAdapter.search_key, sort_keyword, CALL_FROM_ADVANCEDSEARCH, VISIBLE_MAP, PAGE_SIZE, NO_PROGRESS_DIALOG, String.valueOf(page));
		}
	};
	
	/**
	 * Replaced by each list search on the worker thread and read afterwards by the posted UI
	 * runnable and by the filter button.
	 */
	private TopDealsAndFacets		topObject	= new TopDealsAndFacets();
	private DealsAdapter			adapter		= null;
	/**
	 * This same list instance is handed to DealsAdapter. It is cleared and refilled in place so
	 * the adapter keeps seeing it, and onItemClick indexes into it by row position.
	 */
	private ArrayList<Deal>			dealListForAdapter		= new ArrayList<Deal>();	 
	/**
	 * Set when an Enter-key search starts and cleared by the result handler, so extra Enter
	 * presses are ignored while a search is running.
	 */
	private boolean					eventRunning= false;
	private BroadcastReceiver mReceivedConnChange = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				// There is no connection when Wi-Fi is not connected and mobile data is either
				// absent or not connected. Otherwise the dialog is dismissed. If the Wi-Fi info is
				// null, the exception is caught and printed.
				if (!mWifi.isConnected() && (mobNetInfo == null || !mobNetInfo.isConnected())) {
					showNoInternetConn();
				} else {
					noConnDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mReceivedConnChange);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advanced_search);
		
		screenWidth = PreferenceDao.getValueInt("screenWidth");
		// One popup instance is reused for every suggestion list; popupWindowSearchSuggest sets
		// its content each time.
		popupWindow	= new PopupWindow(this);
		noConnDialog = new Dialog(AdvancedSearchActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
		
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceivedConnChange, intentFilter);
		
		listViewSuggest = new ListView(this);
		// The sort dialog is built once here, and showSortDialog rebinds its buttons each time it
		// opens.
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog);
		
		//Önceden Konum Bilgisi Ayarlanmış mı Tekrar Ayarlayalım
		HashMap<String, String> location = PreferenceDao.getMyLocation();	
		// If either stored coordinate is an empty string, the current location is fetched and
		// saved before any search uses it.
		if(location.get("latitude").equals("") || location.get("longitude").equals("")){
			//Belirlenmemiş o halde kendimiz set edelim
			PreferenceDao.setMyLocation(CoordinateLocation.getLocation(this));
		}
		
		btnCloseAdvancedActivity = (Button)findViewById(R.id.btnCloseAdvancedActivity);
		btnCloseAdvancedActivity.setOnClickListener(this);
		
		filterImage = (ImageView) findViewById(R.id.imgFilter);
		sortImage   = (ImageView) findViewById(R.id.imgOrder);
		
		lytFilterButton = (LinearLayout)findViewById(R.id.lytFilterButton);
		lytFilterButton.setVisibility(View.GONE);
		btnClearFilter  = (Button)findViewById(R.id.btnClearFilter);
		btnClearFilter.setOnClickListener(this);
		btnFilterOk     = (Button)findViewById(R.id.btnFilterOk);
		btnFilterOk.setOnClickListener(this);
		// If the intent has no extras, the exception path leaves search_keyword empty.
		try {
			search_keyword = getIntent().getExtras().getString("search_keyword");
			print.log("param search keyword : " + search_keyword);
		} catch (Exception e2) {
			search_keyword = "";
			e2.printStackTrace();
		}
			
		txtSearchResultCount = (TextView)findViewById(R.id.txtSearchResultCount);
		lstFilter = (ListView)findViewById(R.id.lstFilter);
		lstSearch = (ListView)findViewById(R.id.lstSearchResultList);
		lstSearch.setOnItemClickListener(this);
		lstSearch.setOnScrollListener(mEndlessScrollListener);
		lstSearch.requestFocus();
		
		btnOrder = (Button)findViewById(R.id.btnOrder);
		btnOrder.setOnClickListener(this);
		
		btnFilter = (Button)findViewById(R.id.btnFilter);
		btnFilter.setOnClickListener(this);
		
		edtSearch = (EditText)findViewById(R.id.edtSearch);		
			
		RelativeLayout.LayoutParams layoutParamsEdtSearch = (RelativeLayout.LayoutParams)edtSearch.getLayoutParams();
		// The search field's width is the screen width minus 80dp. For example, if
		// convertDpToPixel(80) returns 160 on a 1080-pixel-wide screen, the field is 920 pixels
		// wide.
		layoutParamsEdtSearch.width = screenWidth - SystemFunctions.convertDpToPixel(80);
		
		dialog.getWindow().setLayout(SystemFunctions.convertDpToPixel(300), SystemFunctions.convertDpToPixel(400));
		
		edtSearch.setLayoutParams(layoutParamsEdtSearch);
		edtSearch.setText(search_keyword);
		
		// Tapping the field turns suggestion tracking back on and closes a visible suggestion
		// popup.
		edtSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					searchTextChanged = true;
					if (popupWindow.getContentView().getVisibility() == View.VISIBLE) {
						popupWindow.dismiss();
					}
				} catch (Exception exception) {}
			}
		});
		
		edtSearch.setOnKeyListener(this);
		
		// onTextChanged records the text, and afterTextChanged decides what to do. With "ab" the
		// popup is dismissed; with "abc" getSearchSuggest("abc") runs, unless the change came from
		// a server-supplied keyword.
		edtSearch.addTextChangedListener(new TextWatcher() {
			Object mObject = new Object();
			
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				try {
					if (searchTextChanged) {
						searchKeywordOfSuggest = s.toString();
					}
				} catch (Exception e) {
					searchKeywordOfSuggest = "";
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					synchronized (mObject) {
						if (searchTextChanged && !isCallDeepLink) {
							if (searchKeywordOfSuggest.length() >= 3) {
								getSearchSuggest(searchKeywordOfSuggest);
							} else {
								try {
									popupWindow.dismiss();
								} catch (Exception e) {}
							}
						} else {
							isCallDeepLink = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// Picks the first search. If a deep-link key is pending and there is no keyword, it runs
		// an empty search and the server supplies the keyword. If the activity came from
		// SearchSuggestAdapter, it builds the facet list with CALL_FROM_MAINACTIVITY. Otherwise it
		// runs a plain search for the passed keyword.
		if(MainActivity.deepLinkSearchKey.isEmpty() == false && search_keyword.isEmpty()) {
			getSearchResultList("", "", "", NONE_CALL_ACTIVITY, INVISIBLE_MAP, PAGE_SIZE, SHOW_PROGRESS_DIALOG, "1");
		} else if(callFromClass != null && callFromClass.equals("SearchSuggestAdapter")) {
			getSearchResultList(search_keyword, "", "", CALL_FROM_MAINACTIVITY, VISIBLE_MAP, PAGE_SIZE, SHOW_PROGRESS_DIALOG, "1");
		} else {
			getSearchResultList(search_keyword, "", "", NONE_CALL_ACTIVITY, INVISIBLE_MAP, PAGE_SIZE, SHOW_PROGRESS_DIALOG, "1");
		}
		
		btnSearch = (Button)findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);

		closeKeyboard();

		RelativeLayout.LayoutParams layoutParamsClearFilter = (RelativeLayout.LayoutParams)btnClearFilter.getLayoutParams();
		RelativeLayout.LayoutParams layoutParamsFilterOk = (RelativeLayout.LayoutParams)btnFilterOk.getLayoutParams();
		layoutParamsClearFilter.width = SystemFunctions.convertDpToPixel(165);
		layoutParamsFilterOk.width = SystemFunctions.convertDpToPixel(165);
		
		btnClearFilter.setLayoutParams(layoutParamsClearFilter);
		btnFilterOk.setLayoutParams(layoutParamsFilterOk);
		
		mapFragmentLayout = (FrameLayout)findViewById(R.id.mapFragment);
		
		btnMaps = (ImageView)findViewById(R.id.btnMap);
		btnMaps.setOnClickListener(this);
		
		lytOrder = (RelativeLayout)findViewById(R.id.lytOrder);
	}
	
	/**
	 * Fetches one page of results on a new thread, then on the UI thread either replaces or
	 * appends the deal list, refreshes the adapters and shows the count. filter is the facet key,
	 * sort is the sort key, callFromFiltre chooses how the facet adapter is handled, and pageStart
	 * is the page number as a string ("1" for a fresh search).
	 */
	public void getSearchResultList(final String keyword, final String filter,
			final String sort, final int callFromFiltre, final boolean isMap,
			final String pageSize, final boolean showProgress, final String pageStart)
	{
		try{
			final SearchDao searchDao = new SearchDao();
			
			//Klavyeyi kapat
			try{ closeKeyboard();} catch(Exception e) {e.printStackTrace();}
			
			//Progress'i Aç
			if(showProgress)
			{
				// The progress dialog can be cancelled with back but not by touching outside. It
				// is stored in a field so the posted runnable can dismiss it.
				resultDialog = ProgressDialog.show(this, "", "Lütfen Bekleyiniz...",  true, true);
				resultDialog.setCanceledOnTouchOutside(false);
			}
			
			new Thread(new Runnable() 
			{	
				@Override
				public void run() 
				{
					// Runs on a worker thread. The two-step status-then-items call is made on this
					// search's own SearchDao, so a second search started before this one finishes
					// does not share it.
					boolean status = searchDao.getItemsStatus(keyword, filter, sort, isMap, pageSize, pageStart);
					// getItems takes the status from the previous call, so both calls must be made
					// in this order on the same SearchDao.
					topObject = searchDao.getItems(status);
					
					try {
						// When the server returns a keyword and none was entered, it is adopted
						// for later pages. isCallDeepLink is set so that writing it into the field
						// below does not trigger suggestions.
						if(topObject.search_keyword.isEmpty() == false &&
								search_keyword.isEmpty()) {
							search_keyword	=  topObject.search_keyword;
							isCallDeepLink	= true;
						}
					} catch(Exception e) { }
					
					handler.post(new Runnable() 
					{	
						@Override
						public void run() 
						{
							// A fresh search (not scrolling) empties the list first and clears
							// changedFilterSortDistance.
							if(scrolled == false)
							{
								AdvancedSearchAdapter.changedFilterSortDistance = false;
								dealListForAdapter.clear();
							}
						
							// The list the adapter reads is changed here on the UI thread, just
							// before the adapter is told.
							dealListForAdapter.addAll(topObject.dealsObjectList);
							
							print.log("getSearchResultList() - dealListForAdapter size : " + dealListForAdapter.size());
							
							print.log("getSearchResultList() - dealListForAdapter : " + dealListForAdapter.toString());
										
							try{
								if (isCallDeepLink == true && edtSearch.getText().length() <= 0) {
									edtSearch.setText ( topObject.search_keyword );
								}
								
								//Progress'i Kapat
								resultDialog.dismiss();
								
								//İÇERİK
								if (adapter != null && scrolled == true) {
									adapter.notifyDataSetChanged();
								} else {
									adapter = new DealsAdapter(AdvancedSearchActivity.this, dealListForAdapter);
									lstSearch.setAdapter(adapter);
								}
								
								txtSearchResultCount.setText ( topObject.foundCount );
								
								// Decides, using the constants described at the top of the class,
								// whether the facet list is kept, refreshed or rebuilt from this
								// response.
								if(callFromFiltre == CALL_FROM_MAINACTIVITY) {
									if(advancedSearchAdapter == null)
									{
										advancedSearchAdapter = new AdvancedSearchAdapter(AdvancedSearchActivity.this, topObject.facetsObjectList, AdvancedSearchActivity.this);
										lstFilter.setAdapter(advancedSearchAdapter);	
									}
									else
									{
										advancedSearchAdapter.notifyDataSetChanged();
									}
								}else if(callFromFiltre == CALL_FROM_ADVANCEDSEARCH) {
									advancedSearchAdapter = new AdvancedSearchAdapter(AdvancedSearchActivity.this, topObject.facetsObjectList, AdvancedSearchActivity.this);
									lstFilter.setAdapter(advancedSearchAdapter);	
								}
							}catch(Exception e) {
								e.printStackTrace();
							}

							// Runs after every result. It clears the deep-link key so it is used
							// only once, re-enables Enter searches, and returns to replace mode
							// until onLoadMore sets scrolled again.
							MainActivity.deepLinkSearchKey = "";
							eventRunning = false;
							AdvancedSearchActivity.scrolled = false;
						}
					});
				}
			}).start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onClick(View v) {
		try {
			if (v == btnSearch) {
				try {
					// Throws if no adapter exists yet; the local catch lets the search continue.
					clearDealAdapter();
				}catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					if (markerDialog.isShowing()) {
						markerDialog.dismiss();
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
				
				// If the map is open, it switches back to the list and reloads the map data with
				// the current filter.
				if (isOpenMap) {
					closeMap();
					loadMap();
				}
				
				popupWindow.dismiss();
				search_keyword = edtSearch.getText().toString();
				// Searches need at least three characters; shorter input only shows an alert.
				if(search_keyword.length() < 3) {
					UIFunctions.alertDialog(this, "Üç harften az kelime ile arama yapamazsınız!");
				}else {
					clearFilterParams(false);
					// The first press runs without touching facets and sets the flag, while later
					// presses rebuild the facet list from the new results.
					if(clickSearchButton == true) {
						getSearchResultList(search_keyword, "", "", CALL_FROM_ADVANCEDSEARCH, INVISIBLE_MAP, PAGE_SIZE, SHOW_PROGRESS_DIALOG, "1");
					}else {
						getSearchResultList(search_keyword, "", "", NONE_CALL_ACTIVITY, INVISIBLE_MAP, PAGE_SIZE, SHOW_PROGRESS_DIALOG, "1");
						clickSearchButton = true;
					}
				}
			}else if (v == btnFilter) {
				MyApplication.selectedFilter = true;
				// The flag alternates on each press, but changeSearchScreen chooses between
				// showing and hiding the panel from the panel's current visibility.
				if (isSelectFilterButton) {
					changeSearchScreen(btnFilter, isSelectFilterButton);
					isSelectFilterButton = false;
				}else {
					changeSearchScreen(btnFilter, isSelectFilterButton);
					isSelectFilterButton = true;
				}
				
				// The facet adapter is created from the last list response if none exists yet;
				// otherwise it is refreshed.
				if (advancedSearchAdapter == null) {
					advancedSearchAdapter = new AdvancedSearchAdapter(this,
							topObject.facetsObjectList, this);
					lstFilter.setAdapter(advancedSearchAdapter);
				} else {
					advancedSearchAdapter.notifyDataSetChanged();
				}
			} else if (v == btnOrder) {
				showSortDialog();
			} else if (v == btnMaps) {
				// Opening the map also starts loadMap. Closing it only switches the layout back to
				// the list.
				if (isOpenMap) {
					changeSearchScreen(btnMaps, isOpenMap);
					isOpenMap = false;
				} else {
					changeSearchScreen(btnMaps, isOpenMap);  //Harita için filtreye gerek yok
					loadMap();
					isOpenMap = true;
				}
			}else if (v == btnClearFilter) {
				clearFilterParams(false);
				getSearchResultList(search_keyword, "", "", CALL_FROM_ADVANCEDSEARCH, INVISIBLE_MAP, PAGE_SIZE, SHOW_PROGRESS_DIALOG, "1");
			} else if (v == btnFilterOk) {
				if (isOpenMap) {
					showMap();
					loadMap();
				} else {
					changeSearchScreen(btnFilter, isSelectFilterButton);
				}
			}else if(v == btnCloseAdvancedActivity){
				// Static adapter lists and flags outlive the activity, so they are reset before
				// finishing.
				clearFilterParams(false);
				MyApplication.selectedFilter = false;
				AdvancedSearchAdapter.clearButtonList.clear();
				AdvancedSearchAdapter.buttonList.clear();
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Switches between the list, filter and map layouts. For btnFilter it toggles based on whether
	 * the filter button bar is currently visible. For btnMaps it uses isOpenMap. Any other view
	 * returns to the plain list.
	 */
	private void changeSearchScreen(View v, boolean isSelectFilterButton) {
		try {
			if (v == btnFilter) {
				if (lytFilterButton.getVisibility() == View.GONE) {
					clickSearchButton = true;
					lytFilterButton.setVisibility(View.VISIBLE);
					lstSearch.setVisibility(View.GONE);
					lstFilter.setVisibility(View.VISIBLE);
					btnMaps.setVisibility(View.GONE);
					mapFragmentLayout.setVisibility(View.GONE);
					btnOrder.setEnabled(true);
					// The order button's colour and icon show whether a sort other than the
					// default is active.
					if (isSelectedOrder) {
						btnOrder.setTextColor(getResources().getColor(R.color.turuncu));
						sortImage.setImageDrawable(getResources().getDrawable(R.drawable.new_order_icon_active));
					}else {
						btnOrder.setTextColor(getResources().getColor(android.R.color.white));
						sortImage.setImageDrawable(getResources().getDrawable(R.drawable.new_order_icon));
					}
				} else if (lytFilterButton.getVisibility() == View.VISIBLE) {
					lytFilterButton.setVisibility(View.GONE);
					lstSearch.setVisibility(View.VISIBLE);
					lstFilter.setVisibility(View.GONE);
					btnMaps.setVisibility(View.VISIBLE);
					btnOrder.setEnabled(true);
					if (isSelectedOrder) {
						btnOrder.setTextColor(getResources().getColor(R.color.turuncu));
						sortImage.setImageDrawable(getResources().getDrawable(R.drawable.new_order_icon_active));
					}else {
						btnOrder.setTextColor(getResources().getColor(android.R.color.white));
						sortImage.setImageDrawable(getResources().getDrawable(R.drawable.new_order_icon));
					}
				}
				
				try {
					if (markerDialog.isShowing()) {
						markerDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (v == btnMaps) {
				if (!isOpenMap) {
					showMap();
				} else {
					closeMap();
				}
			} else {
				lstFilter.setVisibility(View.GONE);
				lytFilterButton.setVisibility(View.GONE);
				lstSearch.setVisibility(View.VISIBLE);
				btnOrder.setEnabled(true);
				btnOrder.setTextColor(getResources().getColor(android.R.color.white));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
		try {
			// The row position indexes dealListForAdapter, which is the list the adapter shows.
			// The deal link is passed on to WebViewActivity.
			Deal dealsObject = dealListForAdapter.get(position);
			Intent intent = new Intent(AdvancedSearchActivity.this, WebViewActivity.class);
			intent.putExtra("deallink", dealsObject.dealLink);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void closeKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
		// Also keeps the soft keyboard hidden when the window gains focus, not just at the moment
		// of the call.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/**
	 * Binds each sort button in the reused dialog and then shows it. Each button resets paging,
	 * marks changedFilterSortDistance, highlights itself, requests page 1 with the current facet
	 * key and its own sort key, stores that key for paging, closes the dialog and updates the
	 * order button.
	 */
	private void showSortDialog() {
		try{
			
			btnSirala = (Button) dialog.findViewById(R.id.btnSirala);
			// While no sort is selected, the default button is shown highlighted.
			if (isSelectedOrder == false) {
				btnSirala.setTextColor(getResources().getColor(R.color.koyuTuruncu));
			}
			btnSirala.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AdvancedSearchActivity.scrolled = false;
					AdvancedSearchAdapter.changedFilterSortDistance = true;
					changeColorOfDialogSort(btnSirala);
					// getSearchResultList receives "default" directly. sort_keyword is assigned
					// afterwards so that later pages use the same key.
					getSearchResultList(search_keyword, AdvancedSearchAdapter.search_key, "default", NONE_CALL_ACTIVITY, VISIBLE_MAP, PAGE_SIZE, SHOW_PROGRESS_DIALOG, "1");
					sort_keyword = "default";
					dialog.cancel();
					sortImage.setImageDrawable(getResources().getDrawable(R.drawable.new_order_icon));
					btnOrder.setTextColor(getResources().getColor(android.R.color.white));
					isSelectedOrder = false;
					closeSortScreen();
				}
			});
			
			// All buttons except the default one mark isSelectedOrder true and switch the order
			// icon to its active form.
			btnFiyataGoreArtan = (Button) dialog.findViewById(R.id.btnFiyataGoreArtan);
			btnFiyataGoreArtan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AdvancedSearchActivity.scrolled = false;
					AdvancedSearchAdapter.changedFilterSortDistance = true;
					changeColorOfDialogSort(btnFiyataGoreArtan);
					getSearchResultList(search_keyword, AdvancedSearchAdapter.search_key, "price-asc", NONE_CALL_ACTIVITY, VISIBLE_MAP, PAGE_SIZE, SHOW_PROGRESS_DIALOG, "1");
					sort_keyword = "price-asc";
					dialog.cancel();
					sortImage.setImageDrawable(getResources().getDrawable(R.drawable.new_order_icon_active));
					btnOrder.setTextColor(getResources().getColor(R.color.turuncu));
					isSelectedOrder = true;
					closeSortScreen();
				}
			});
			
			btnFiyataGoreAzalan = (Button) dialog.findViewById(R.id.btnFiyataGoreAzalan);
			btnFiyataGoreAzalan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AdvancedSearchActivity.scrolled = false;
					AdvancedSearchAdapter.changedFilterSortDistance = true;
					changeColorOfDialogSort(btnFiyataGoreAzalan);
					getSearchResultList(search_keyword, AdvancedSearchAdapter.search_key, "price-desc", NONE_CALL_ACTIVITY, VISIBLE_MAP, PAGE_SIZE, SHOW_PROGRESS_DIALOG, "1");
					sort_keyword = "price-desc";
					dialog.cancel();
					sortImage.setImageDrawable(getResources().getDrawable(R.drawable.new_order_icon_active));
					btnOrder.setTextColor(getResources().getColor(R.color.turuncu));
					isSelectedOrder = true;
					closeSortScreen();
				}
			});
			
			btnEnCokSatan = (Button) dialog.findViewById(R.id.btnEnCokSatan);
			btnEnCokSatan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AdvancedSearchActivity.scrolled = false;
					AdvancedSearchAdapter.changedFilterSortDistance = true;
					changeColorOfDialogSort(btnEnCokSatan);
					getSearchResultList(search_keyword, AdvancedSearchAdapter.search_key, "buyer-count", NONE_CALL_ACTIVITY, VISIBLE_MAP, PAGE_SIZE, SHOW_PROGRESS_DIALOG, "1");
					sort_keyword = "buyer-count";
					dialog.cancel();
					sortImage.setImageDrawable(getResources().getDrawable(R.drawable.new_order_icon_active));
					btnOrder.setTextColor(getResources().getColor(R.color.turuncu));
					isSelectedOrder = true;
					closeSortScreen();
				}
			});
			
			btnEnYenidenEnEskiye = (Button) dialog.findViewById(R.id.btnEnYenidenEnEskiye);
			btnEnYenidenEnEskiye.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AdvancedSearchActivity.scrolled = false;
					AdvancedSearchAdapter.changedFilterSortDistance = true;
					changeColorOfDialogSort(btnEnYenidenEnEskiye);
					getSearchResultList(search_keyword, AdvancedSearchAdapter.search_key, "pub-date-desc", NONE_CALL_ACTIVITY, VISIBLE_MAP, PAGE_SIZE, SHOW_PROGRESS_DIALOG, "1");
					sort_keyword = "pub-date-desc";
					dialog.cancel();
					sortImage.setImageDrawable(getResources().getDrawable(R.drawable.new_order_icon_active));
					btnOrder.setTextColor(getResources().getColor(R.color.turuncu));
					isSelectedOrder = true;
					closeSortScreen();
				}
			});
			
			btnEnEskidenEnYeniye = (Button) dialog.findViewById(R.id.btnEnEskidenEnYeniye);
			btnEnEskidenEnYeniye.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AdvancedSearchActivity.scrolled = false;
					AdvancedSearchAdapter.changedFilterSortDistance = true;
					changeColorOfDialogSort(btnEnEskidenEnYeniye);
					getSearchResultList(search_keyword, AdvancedSearchAdapter.search_key, "pub-date-asc", NONE_CALL_ACTIVITY, VISIBLE_MAP, PAGE_SIZE, SHOW_PROGRESS_DIALOG, "1");
					sort_keyword = "pub-date-asc";
					dialog.cancel();
					sortImage.setImageDrawable(getResources().getDrawable(R.drawable.new_order_icon_active));
					btnOrder.setTextColor(getResources().getColor(R.color.turuncu));
					isSelectedOrder = true;
					closeSortScreen();
				}
			});
			
			btnYakindanUzaga = (Button) dialog.findViewById(R.id.btnYakindanUzaga);
			btnYakindanUzaga.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AdvancedSearchActivity.scrolled = false;
					AdvancedSearchAdapter.changedFilterSortDistance = true;
					changeColorOfDialogSort(btnYakindanUzaga);
					getSearchResultList(search_keyword, AdvancedSearchAdapter.search_key, "distance", NONE_CALL_ACTIVITY, VISIBLE_MAP, PAGE_SIZE, SHOW_PROGRESS_DIALOG, "1");
					sort_keyword = "distance";
					dialog.cancel();
					sortImage.setImageDrawable(getResources().getDrawable(R.drawable.new_order_icon_active));
					btnOrder.setTextColor(getResources().getColor(R.color.turuncu));
					isSelectedOrder = true;
					closeSortScreen();
				}
			});
			dialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets all seven sort buttons to white and then highlights only the one chosen, so exactly
	 * one stays highlighted.
	 */
	private void changeColorOfDialogSort( Button btn ) {
		try {
			btnFiyataGoreArtan.setTextColor(getResources().getColor(android.R.color.white));
			btnFiyataGoreAzalan.setTextColor(getResources().getColor(android.R.color.white));
			btnEnCokSatan.setTextColor(getResources().getColor(android.R.color.white));
			btnEnYenidenEnEskiye.setTextColor(getResources().getColor(android.R.color.white));
			btnEnEskidenEnYeniye.setTextColor(getResources().getColor(android.R.color.white));
			btnYakindanUzaga.setTextColor(getResources().getColor(android.R.color.white));
			btnSirala.setTextColor(getResources().getColor(android.R.color.white));
			
			btn.setTextColor(getResources().getColor(R.color.koyuTuruncu));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets sort highlights, order and filter icons, facet selections and the static sort and
	 * filter keys. When filterOk is true, it also toggles the filter panel and runs page 1 again
	 * with CALL_FROM_MAINACTIVITY. Every call in this class passes false.
	 */
	@Override
	public void clearFilterParams( boolean filterOk ) {
		try {
			// The sort buttons are only assigned after showSortDialog has run once, so before that
			// only the icons and state are reset.
			if ( btnFiyataGoreArtan != null &&
					btnFiyataGoreAzalan != null &&
					btnEnCokSatan != null &&
					btnEnYenidenEnEskiye != null &&
					btnEnEskidenEnYeniye != null ) {
				btnFiyataGoreArtan.setTextColor(getResources().getColor(android.R.color.white));
				btnFiyataGoreAzalan.setTextColor(getResources().getColor(android.R.color.white));
				btnEnCokSatan.setTextColor(getResources().getColor(android.R.color.white));
				btnEnYenidenEnEskiye.setTextColor(getResources().getColor(android.R.color.white));
				btnEnEskidenEnYeniye.setTextColor(getResources().getColor(android.R.color.white));
				btnYakindanUzaga.setTextColor(getResources().getColor(android.R.color.white));
				btnSirala.setTextColor(getResources().getColor(android.R.color.white));
			}
			
			sortImage.setImageDrawable(getResources().getDrawable(R.drawable.new_order_icon));
			btnOrder.setTextColor(getResources().getColor(android.R.color.white));
			
			filterImage .setImageDrawable(getResources().getDrawable(R.drawable.new_filter_icon));
			btnFilter.setTextColor(getResources().getColor(android.R.color.white));
			clearFilterValuesOnButtons();
			
			AdvancedSearchAdapter.changedFilterSortDistance = true;
			isSelectedOrder = false;
			scrolled = false;
			sort_keyword = "";
			AdvancedSearchAdapter.search_key="";
			if (filterOk) {
				changeSearchScreen(btnFilter, isSelectFilterButton);
				getSearchResultList(search_keyword, "", "", CALL_FROM_MAINACTIVITY, INVISIBLE_MAP, PAGE_SIZE, SHOW_PROGRESS_DIALOG, "1");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeSortScreen() {
		try {
			lstFilter.setVisibility(View.GONE);
			lstSearch.setVisibility(View.VISIBLE);
			lytFilterButton.setVisibility(View.GONE);
			isOpenMap = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Marks every facet item's selected value as the string "false", restores each facet button
	 * label to its facet name plus the fixed suffix, and hides every clear button.
	 */
	private void clearFilterValuesOnButtons( ) {
		try{
			for(int i=0;i<AdvancedSearchAdapter.facetsObjList.size();i++)
			{
				for(int j=0;j<AdvancedSearchAdapter.facetsObjList.get(i).facetsItemObjList.size();j++)
				{
					AdvancedSearchAdapter.facetsObjList.get(i).facetsItemObjList.get(j).selected = "false";
				}
			}
			
			for ( int i=0; i < AdvancedSearchAdapter.buttonList.size(); i++)
			{
				// Assumes buttonList lines up by index with facetsObjList; a longer button list
				// ends the loop through the catch.
				AdvancedSearchAdapter.buttonList.get(i).setText(AdvancedSearchAdapter.facetsObjList.get(i).name + " Seçiniz");
			}
			
			for ( int i=0; i< AdvancedSearchAdapter.clearButtonList.size(); i++)
			{
				AdvancedSearchAdapter.clearButtonList.get(i).setVisibility(View.GONE);
			}
			} catch(Exception e){
				e.printStackTrace();
				}
		
	}
	
	/**
	 * Only one suggestion request runs at a time; text that arrives while one is pending is
	 * dropped. For example, typing "abcd" while "abc" is in flight shows suggestions for "abc"
	 * only.
	 */
	private void getSearchSuggest(final String searchKeyword) {
		try {
			if (!isSearchSuggestWorking) {
				isSearchSuggestWorking = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							searchAutoCompleteDao = new SearchAutoCompleteDao();
							boolean searchSuggestStatus = searchAutoCompleteDao
									.getItemsStatus(searchKeyword);
							// The list is set to an empty list before fetching, so a false status
							// leaves it empty and the posted runnable can test it.
							resultSearchSuggestList = new ArrayList<String>();
							if (searchSuggestStatus) {
								resultSearchSuggestList = searchAutoCompleteDao
										.getItems(searchSuggestStatus);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						handler.post(new Runnable() {
							@Override
							public void run() {
								try {
									isSearchSuggestWorking = false;

									// A failed status call leaves the list empty, which closes the
									// popup.
									if (resultSearchSuggestList.isEmpty()) {
										popupWindow.dismiss();
									} else {
										// The popup opens just under the search field, shifted 5
										// pixels to the left.
										popupWindowSearchSuggest().showAsDropDown(edtSearch, -5, 0);
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new suggestion adapter from the latest list and makes it the popup's content, at a
	 * fixed 500-pixel width and content height.
	 */
	public PopupWindow popupWindowSearchSuggest() {
		try {
			searchSuggestAdapter 	= new SearchSuggestAdapter(this, resultSearchSuggestList, CALL_FROM_ADVANCEDSEARCH, this);
			listViewSuggest.setAdapter(searchSuggestAdapter);
			popupWindow.setWidth(500);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			popupWindow.setContentView(listViewSuggest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return popupWindow;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		try {
			// eventRunning blocks repeated Enter keys until the result handler clears
			// it; since it returns false the key goes on to the EditText as well.
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && !eventRunning) {
				// The list is emptied before the length check, so even input that is too short
				// clears the current results.
				clearDealAdapter();
				AdvancedSearchActivity.scrolled = false;
				
				popupWindow.dismiss();
				search_keyword = edtSearch.getText().toString();
				if(search_keyword.length() < 3) {
					UIFunctions.alertDialog(this, "Üç harften az kelime ile arama yapamazsınız!");
				}else {
					eventRunning = true;
					clearFilterParams(false);
					// Returns to the list layout, because a new keyword search always shows its
					// results as a list.
					closeMap();
					AdvancedSearchAdapter.changedFilterSortDistance = true;
					getSearchResultList(search_keyword, "", "", NONE_CALL_ACTIVITY, INVISIBLE_MAP, PAGE_SIZE, SHOW_PROGRESS_DIALOG, "1");
				}
				edtSearch.requestFocus();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Needs the adapter to exist; callers either catch the exception or run after the first result
	 * has bound an adapter.
	 */
	public void clearDealAdapter() {
		dealListForAdapter.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Inflates the no-connection image and adds it to the dialog, which cannot be dismissed by the
	 * user, so only the receiver's reconnect branch closes it.
	 */
	public void showNoInternetConn() {
		try {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.no_conn_image, null);
			ImageView imageView = (ImageView) v.findViewById(R.id.imgNoConn);
			noConnDialog.setCancelable(false);
			noConnDialog.setCanceledOnTouchOutside(false);
			noConnDialog.addContentView(imageView, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			noConnDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds map results separately from topObject, so a map load does not replace the list's deals
	 * or facets.
	 */
	TopDealsAndFacets topDealsAndFacets = new TopDealsAndFacets();
	private void showMap() {
		isOpenMap=true;
		lstFilter.setVisibility(View.GONE);
		lstSearch.setVisibility(View.GONE);
		lytFilterButton.setVisibility(View.GONE);
		lytOrder.setVisibility(View.GONE);
		btnMaps.setImageResource(R.drawable.list_view);
		btnMaps.setVisibility(View.VISIBLE);
		mapFragmentLayout.setVisibility(View.VISIBLE);
		// Moves btnMaps up by 155 while the map is shown; closeMap moves it back with 0.
		UIFunctions.setAnimationMoveUp(btnMaps, 155, UIFunctions.DURATION_NORMAL);
	}
	
	public void closeMap() {
		isOpenMap = false;
		lstFilter.setVisibility(View.GONE);
		lstSearch.setVisibility(View.VISIBLE);
		lytOrder.setVisibility(View.VISIBLE);
		lytFilterButton.setVisibility(View.GONE);
		btnOrder.setEnabled(true);
		if (isSelectedOrder) {
			btnOrder.setTextColor(getResources().getColor(R.color.turuncu));
			sortImage.setImageDrawable(getResources().getDrawable(R.drawable.new_order_icon_active));
		}else {
			btnOrder.setTextColor(getResources().getColor(android.R.color.white));
			sortImage.setImageDrawable(getResources().getDrawable(R.drawable.new_order_icon));
		}
		btnMaps.setImageResource(R.drawable.map_view);
		mapFragmentLayout.setVisibility(View.GONE);
		UIFunctions.setAnimationMoveUp(btnMaps, 0, UIFunctions.DURATION_NORMAL);
	}
	
	/**
	 * Fetches map data (isMap true, no sort, empty page size and start) with a progress dialog
	 * that cannot be cancelled. It then passes the deals to the map fragment and centres it on the
	 * first deal's first place marker. If the deal list is empty, the exception is caught after
	 * the dialog has already been dismissed.
	 */
	private void loadMap(){
		//Progress'i Aç
		final ProgressDialog dialog = ProgressDialog.show(AdvancedSearchActivity.this, "", "Yükleniyor...",  true, false);
				
		new Thread(new Runnable() 
		{	
			@Override
			public void run() 
			{
				try{
					SearchDao searchDao = new SearchDao();
					// Set on the worker thread before the fetch, so the map counts as open even
					// while data is still loading.
					isOpenMap = true;
					boolean status = searchDao.getItemsStatus(search_keyword, AdvancedSearchAdapter.search_key, "", true, "", "");
					topDealsAndFacets = searchDao.getItems(status);
				}catch(Exception e){
					e.printStackTrace();
				}

				handler.post(new Runnable() 
				{	
					@Override
					public void run() 
					{
						try{
							//Progress'i Kapat							
							dialog.dismiss();
								
							CustomHomeMapFragment myFragment = (CustomHomeMapFragment)getSupportFragmentManager().findFragmentById(R.id.fragmentMap);
							
							myFragment.setDealList(topDealsAndFacets.dealsObjectList);
							myFragment.setTopDealsAndFacets(topDealsAndFacets);
							myFragment.fillMapMarkerList();
							myFragment.centerMap(topDealsAndFacets.dealsObjectList.get(0).places.get(0).marker.getPosition().latitude, topDealsAndFacets.dealsObjectList.get(0).places.get(0).marker.getPosition().longitude);
							myFragment.centerMapFirstState(20);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
			}
		}).start();
	}
}
