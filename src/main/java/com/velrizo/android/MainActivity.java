/*
 * The activity is the app's main screen. After the network is reported as connected it builds two
 * horizontal rows of channel buttons from a web service: parent channels on top and their child
 * channels below. A ViewPager shows one page per child channel, and an optional map layer can be
 * shown over it. Every selection change, whether a tap, a page swipe or a deep link, goes through
 * static helpers that keep the clicked flags, text colours, scroll positions, the map slug and the
 * pager page in step. All of them share the static resultItems model and views. Each fetch runs on
 * its own worker thread and posts its UI work to the static handler. In both rows, list entry i
 * sits at child i+1 because a spacer view is added first.
 */
package com.velrizo.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings.Secure;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SearchView;
import android.widget.SearchView.OnCloseListener;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.velrizo.android.adapter.CityListSpinnerAdapter;
import com.velrizo.android.adapter.LeftMenuAdapter;
import com.velrizo.android.adapter.SearchSuggestAdapter;
import com.velrizo.android.adapter.ViewPagerAdapter;
import com.velrizo.android.dao.BubbleNotificationDao;
import com.velrizo.android.dao.LeftMenuItemsDao;
import com.velrizo.android.dao.RegionFromLocation;
import com.velrizo.android.dao.SearchAutoCompleteDao;
import com.velrizo.android.dao.ShowCityListDao;
import com.velrizo.android.dao.TopAndBottomButtonsDao;
import com.velrizo.android.fragment.CustomHomeMapFragment;
import com.velrizo.android.model.BubbleNotification;
import com.velrizo.android.model.ButtonModel;
import com.velrizo.android.model.Channels;
import com.velrizo.android.model.City;
import com.velrizo.android.model.LeftMenuItems;
import com.velrizo.android.model.MyLocation;
import com.velrizo.android.model.NearestRegion;
import com.velrizo.android.util.CoordinateLocation;
import com.velrizo.android.util.PreferenceDao;
import com.velrizo.android.util.Print;
import com.velrizo.android.util.SystemFunctions;
import com.velrizo.android.util.UIFunctions;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own click, list-item, drawer and query listener, so onClick and onItemClick
 * choose a branch by view tag or by which view fired.
 */
@SuppressLint({ "DefaultLocale", "ResourceAsColor", "InflateParams" })
public class MainActivity extends BaseFragmentActivity implements
		OnClickListener, OnItemClickListener, DrawerListener, OnQueryTextListener {

	// onCreate passes this false value so the left menu loads without opening. The left button
	// passes its negation, true, so the drawer opens once the menu has loaded.
	private final static boolean IS_LEFT_BUTTON_CLICK = false;
	// Each worker thread posts its UI updates through this shared handler instead of touching
	// views itself.
	private static Handler handler = new Handler();
	private int viewPagerPosition;
	// These views are static so that the static selection helpers can reach them without an
	// instance.
	private static ImageView btnMap;
	public static FirstScrollHorizontalView firstScrollView;
	public static SecondScrollHorizontalView secondScrollView;
	public static ViewPager homeViewPager;

	// The visibility of this container decides where a channel selection goes: GONE pages the
	// ViewPager, VISIBLE reloads the map for mapSlug.
	public static FrameLayout mapFragmentLayout;

	// Holds the Slug of the bottom channel now selected; loadMapFragment and showMap send it to
	// the map fragment.
	public static String mapSlug;
	private PopupWindow popupWindow;

	private DrawerLayout layoutLeftMenu;
	private ImageButton btnLeft;
	// Index into secondScrollButtonList that matches a list deep link's slug, or -1 for none. It
	// is put back to -1 once the pager has been moved there.
	public static int deepLinkRegionSlugIndex = -1;
	// getDeepLink sets one of these flags per link host. fillChannelItems, getUserLocation and
	// onItemClick read them later and clear some of them.
	public static boolean callDeepLinkForList = false, callDeepLinkForMap = false, callDeepLinkForUrl=false, callDeepLinkValidSlug=false;
	
	// Keys from search and map deep links: the first path segment of the link.
	public static String deepLinkSearchKey="", deepLinkMapKey="";
	private ImageView splash;
	// For a list link, the region name is the text before the first underscore of the first path
	// segment and the slug is the text after it.
	private String deepLinkRegionName, deepLinkRegionSlug, deviceID, regid, pushUrl;

	private View showCityView, dummyViewForSecondScroll, dummyViewForFirstScroll;
	private ListView showCityListView, leftMenuListView;
	private Dialog dialogList;

	private TextView txtCountry, txtNotificationCount, txtBubbleMsg;
	private Button btnChangeCountry, btnHelp, btnCloseBubble;

	// Width given to the top scroll view in UI(), used to size the leading spacer in
	// createButtons.
	private int firstScrollViewWidth;
	// Row containers inside the two scroll views; child 0 is the spacer, so button i of a list is
	// child i+1.
	private static LinearLayout secondScrollLayout, firstScrollLayout;
	
	// Only mReceivedConnChange sets this flag; it decides whether UI() may be built.
	private boolean isConnectionInternet;
	private Dialog noConnDialog;
	// Stays 1 until the receiver has built UI() once, so later connectivity changes don't build it
	// again.
	private int firstCreate = 1;
	// When true, the next firstScrollChangePosition call also selects the button it centres, then
	// clears the flag.
	public static boolean isFirstScrolled = false;
	// Index of the bottom entry to select, read by the delayed runnable in
	// secondScrollChangePositionWhenFirstScrollChange.
	private static int selectedIndex;
	private LinearLayout leftMenuTopLayout, lytBubble;

	private ImageView imgNotification;
	private RelativeLayout lytNotification;

	private ButtonModel selectedButton;
	
	public final static int MY_PERMISSIONS_REQUEST_LOCATION = 99;
	// Static reference so that static helpers such as setArrowTo and loadMapFragment can reach
	// resources and the fragment manager.
	static MainActivity activity;

	@SuppressLint({ "ResourceAsColor", "NewApi" })
	static final Locale localLanguage = new Locale("tr", "TR");
	// Shared channel model holding both button lists; getTopAndBottomScrollItems replaces the
	// whole object with each fetch.
	public static Channels resultItems = new Channels();

	// Screen size in pixels, taken in getScreenSize and used by every centring formula.
	private static int screenWidth, screenHeight;
	// Decoded web address taken from a list deep link, opened when the link's slug matches no
	// channel.
	private String alternativeUrl="";
	private String advertisingId="";
	
	Print print = new Print(false, "MainActivity");

	// WebService
	TopAndBottomButtonsDao navigationButtonsDao;

	ArrayList<City> cityList;
	ShowCityListDao showCityListDao;
	CityListSpinnerAdapter cityAdapter;

	ArrayList<LeftMenuItems> leftMenuList;

	LeftMenuItemsDao leftMenuItemsDao;
	// Lock object used only by onQueryTextChange.
	Object mObject;

	RegionFromLocation regionFromLocation;

	// Suggestion results, written on a worker thread and read on the main thread after the handler
	// post.
	ArrayList<String> resultSearchSuggestList = null;

	SearchSuggestAdapter searchSuggestAdapter = null;
	SearchAutoCompleteDao searchAutoCompleteDao;

	private SearchView searchView;
	private ViewPagerAdapter viewPagerAdapter;
	// Set once the user picks a city from the list. It changes the bottom-row text colour and
	// resets the bottom scroll in createButtons.
	private boolean isChangedCity;
	// Index of the top button that now carries the city arrow, or -1 if none does.
	private static int channelPosition = -1;

	// bubble

	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	// Replaced by loadBubbleNotification; its PopupUrl is opened when the bubble is tapped.
	BubbleNotification bubbleNotification;
	BubbleNotificationDao bubbleNotificationDao;

	// The receiver registered in onCreate by listenInternetConnChange is unregistered here to
	// match.
	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(mReceivedConnChange);
	}

	// Activates app event logging with the app id from string resources each time the screen comes
	// back to the front.
	@Override
	protected void onResume() {
		super.onResume();

		AppEventsLogger.activateApp(this, getResources().getString(R.string.app_idasd));
	}

	// Sets up the screen in order. The cached device values come first, then the deep link and
	// location, then the data objects, the permission request, connectivity listening, push setup
	// and the menu load.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Runs in the background and only when no id is cached yet.
		getAdvertisingId();
		// Must be set before any static helper runs, because setArrowTo and loadMapFragment read
		// it.
		activity = this;
		/**
		 * Baglanti durumu icin olusturulmustur.
		 * 
		 * @see showNoInternetConn
		 */
		noConnDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);

		// tanitim sayfasi webview ile acilir
		showInfoAboutVelrizo();
		
		// Widths computed in UI() and createButtons depend on screenWidth, so this must come
		// before them.
		getScreenSize();

		// deep linkkleri alir ve parcalara ayirir.
		getDeepLink(getIntent().getData());
		// Location is read now only if permission was already granted. Otherwise
		// checkLocationPermission asks for it and onRequestPermissionsResult starts location work.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			getUserLocation();
		}
		// On a fresh create the flag is still false, because only the receiver sets it. The UI is
		// then built by mReceivedConnChange when connectivity is reported.
		if (isConnectionInternet)
			UI();

		// Data access objects and holders for the fetch methods. cityAdapter and viewPagerAdapter
		// start as null and are created on first use.
		showCityListDao = new ShowCityListDao();

		cityList = new ArrayList<City>();
		cityAdapter = null;
		navigationButtonsDao = new TopAndBottomButtonsDao();
		leftMenuList = new ArrayList<LeftMenuItems>();
		leftMenuItemsDao = new LeftMenuItemsDao();
		mObject = new Object();
		regionFromLocation = new RegionFromLocation();

		searchSuggestAdapter = null;
		
		viewPagerAdapter = null;

		// bubble
		bubbleNotification = new BubbleNotification();
		bubbleNotificationDao = new BubbleNotificationDao();
		// One popup window is reused for all search suggestions; opening the drawer dismisses it.
		popupWindow = new PopupWindow(this);
		
		UIFunctions.voteApp(this);
		
		// konum verilerini service ile services on atanan sureler ile aliriz 
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// Starts the background location service only when permission is already held.
			startLocationListenerService();
		}
		// Asks for permission if it is missing; the answer arrives in onRequestPermissionsResult.
		checkLocationPermission();
		
		saveDeviceIdToSharedPref();
		
		// Registers for connectivity changes. The first report of a connected network is what
		// builds UI().
		listenInternetConnChange();

		getPushId();
		// Opens the web page named by a push message's "url" extra, if the intent has one.
		openDealFromPushUrl();
		
		// Fills the drawer list without opening it.
		leftMenuLoad(IS_LEFT_BUTTON_CLICK);
	}



	// Returns true when fine location is already granted. Otherwise it requests it and returns
	// false; both branches of the rationale check make the same request.
	public boolean checkLocationPermission()
	{
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.ACCESS_FINE_LOCATION)) {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
						MY_PERMISSIONS_REQUEST_LOCATION);
			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
						MY_PERMISSIONS_REQUEST_LOCATION);
			}
			return false;
		} else {
			return true;
		}
	}

	// If location is granted, fetches the location, starts the service, makes the map fragment
	// create its map and reloads the map when it is visible. An empty result array, as from a
	// cancelled dialog, is ignored.
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_LOCATION: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
						getUserLocation();
						startLocationListenerService();
						((CustomHomeMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentMap)).createMap();
						loadMapFragment();
					}


				}
				return;
			}

		}
	}

	// Fetches the advertising id only when the cached value is empty. The id client is called on a
	// worker thread because it blocks. If the fetch fails, advertisingId stays "" and "" is
	// stored, so the next launch tries again.
	private void getAdvertisingId() {
		try {

			if (PreferenceDao.getValue("Advertisingidentifier").length() <= 0) {
				new Thread(new Runnable() {

					@Override
					public void run() {

						try {
							AdvertisingIdClient.Info adInfo = AdvertisingIdClient
									.getAdvertisingIdInfo(getApplicationContext());
							advertisingId = adInfo.getId();

						} catch (Exception e)

						{
							e.printStackTrace();
						}
						// Storing and logging happen back on the handler's thread after the fetch.
						handler.post(new Runnable() {

							@Override
							public void run() {
								PreferenceDao.setValue("Advertisingidentifier", advertisingId);
								print.log("adversiting id : " + advertisingId);
							}
						});
					}
				}).start();
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	// Stores the pixel width and height both in static fields and in preferences, under the keys
	// "screenWidth" and "DeviceHeight".
	private void getScreenSize() {
		screenWidth = SystemFunctions.getScreenWidth(this);
		screenHeight = SystemFunctions.getScreenHeight(this);
		
		setScreenSizeToSharedPref();
	}

	private void setScreenSizeToSharedPref() {
		PreferenceDao.setValue("screenWidth", screenWidth);
		PreferenceDao.setValue("DeviceHeight", screenHeight);
	}

	// Opens the intro page in WebViewActivity whenever the stored "openFirst" value is anything
	// but "false". This method only ever writes "true".
	private void showInfoAboutVelrizo() {
		if (!PreferenceDao.getValue("openFirst").equals("false")) {
			PreferenceDao.setValue("openFirst", "true");
			Intent webViewActivity = new Intent(this, WebViewActivity.class);
			webViewActivity.putExtra("deallink",
					"https://m.deals.example/nasil-calisir");
			startActivity(webViewActivity);
		}
	}

	// Binds views and listeners, sizes the top row and the bubble from measured widths, sets up
	// the pager and starts the region lookup. The region lookup leads to the channel fetch and the
	// button building.
	public void UI() {

		// Transparent spacers that createButtons sizes and adds as child 0 of each row, so the
		// first real button can scroll to the centre.
		dummyViewForSecondScroll = new View(this);
		dummyViewForSecondScroll.setBackgroundColor(android.R.color.transparent);

		dummyViewForFirstScroll = new View(this);
		dummyViewForFirstScroll.setBackgroundColor(android.R.color.transparent);

		PreferenceDao.setValue("mapIconY", getResources().getInteger(R.integer.map_icon_distance_from_top));
		// -------> BUTONLARIN TANIMLANMASI <------//
		btnLeft = (ImageButton) findViewById(R.id.imgbtnLeft);
		btnLeft.setOnClickListener(this);

		splash = (ImageView) findViewById(R.id.imgSplash);

		// The city list view is inflated once and reused by every city dialog; showCityList
		// detaches it from the previous dialog first.
		showCityView = getLayoutInflater().inflate(R.layout.city, null);
		showCityListView = (ListView) showCityView.findViewById(R.id.lstCityRow);
		showCityListView.setOnItemClickListener(this);

		layoutLeftMenu = (DrawerLayout) findViewById(R.id.lytLeftMenu);
		// The drawer stays locked closed until onDrawerOpened unlocks it.
		layoutLeftMenu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		layoutLeftMenu.setDrawerListener(this);

		leftMenuListView = (ListView) findViewById(R.id.lstDrawerNavigation);
		leftMenuListView.setOnItemClickListener(this);

		// The header goes in before leftMenuLoad sets the adapter. It is not selectable and sits
		// at position 0, so menu items arrive in onItemClick with their position shifted by one.
		addHeaderToListView();

		btnChangeCountry = (Button) findViewById(R.id.btnChangeCountry);
		btnChangeCountry.setOnClickListener(this);

		txtNotificationCount = (TextView) findViewById(R.id.txtNotificationCount);

		imgNotification = (ImageView) findViewById(R.id.imgNotification);

		searchView = (SearchView) findViewById(R.id.search);
		searchView.setOnQueryTextListener(this);
		searchView.setOnClickListener(null);
		// The search box widens to full width when opened and goes back to wrap content when
		// closed. onClose returns false so the default close handling still runs.
		searchView.setOnSearchClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				searchView.getLayoutParams().width=ViewGroup.LayoutParams.MATCH_PARENT;	 
			}
		});
		
		searchView.setOnCloseListener(new OnCloseListener() {
			
			@Override
			public boolean onClose() {
				searchView.getLayoutParams().width=ViewGroup.LayoutParams.WRAP_CONTENT;
				return false;
			}

		});

		secondScrollView = (SecondScrollHorizontalView) findViewById(R.id.scrollSecondChannel);
		firstScrollView = (FirstScrollHorizontalView) findViewById(R.id.scrollFirstChannel);

		// Measured widths are needed here, before layout, to size the top row.
		btnLeft.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		searchView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		secondScrollView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// --------------> O anki cihazin ekran degerlerini alir ve ayarlama ihtiyacina gore
		// buna gore hareket edilir.
		
		btnLeft.getLayoutParams().width = searchView.getMeasuredWidth();
		// The top row gets whatever width the left button, the search box and 10dp leave. Example:
		// at 1080 px, left button 120, search 120 and 10dp equal to 30 px give 1080 - 270 = 810.
		firstScrollViewWidth = screenWidth - ( btnLeft.getMeasuredWidth() + searchView.getMeasuredWidth() + SystemFunctions.convertDpToPixel(10));
		firstScrollView.getLayoutParams().width = firstScrollViewWidth;
		
		// --------------> Scroll Viewlar icine linearLayout sokulmustur ve Butonlarin bu viewlar da eklenmesi icin gerekli olan layoutlar.
		secondScrollLayout = (LinearLayout) findViewById(R.id.lytSecondChannelButtons);
		firstScrollLayout = (LinearLayout) findViewById(R.id.lytFirstChannelButtons);
		
		// arama kutusunun yazi rengi beyaz yapilir
		int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		TextView textView = (TextView) searchView.findViewById(id);
		textView.setTextColor(Color.WHITE);

		// Resolves the region in the background; this also fetches the channel lists and builds
		// the buttons.
		getRegionFromLocation();
		
		homeViewPager = (ViewPager) findViewById(R.id.pager);
		LayoutParams layoutParams = (RelativeLayout.LayoutParams) homeViewPager
				.getLayoutParams();
		layoutParams.topMargin = SystemFunctions.convertDpToPixel(30);
		homeViewPager.setLayoutParams(layoutParams);
		
		// Keeps one page on each side of the current page in memory.
		homeViewPager.setOffscreenPageLimit(1);
		
		
		// The adapter is built from secondScrollButtonList, so page index and bottom list index
		// are the same. Each page change marks that entry clicked, then updates map button
		// visibility, bottom colour, bottom scroll, the parent top button and the map.
		homeViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				viewPagerPosition = position;
				MyApplication.secondScrollPosition=position;
				selectedButton = getSelectedButtonsModel(position);
				
				mapButtonVisibility(selectedButton.mapViewEnabled);
				secondScrollChangeButtonColor(selectedButton.Id);

				secondScrollChangePosition(position);

				// A bottom entry's ParentID is the Id of its top button, not its index.
				firstScrollChangePositionWhenSecondScrollChange(Integer
						.parseInt(selectedButton.ParentID));
				mapSlug = selectedButton.Slug;
				loadMapFragment();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		
		txtBubbleMsg = (TextView) findViewById(R.id.txtBubbleMsg);
		btnCloseBubble = (Button) findViewById(R.id.btnCloseBubble);
		btnCloseBubble.setOnClickListener(this);

		lytBubble = (LinearLayout) findViewById(R.id.lytBubble);

		lytBubble.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// The bubble spans the screen to the right of the left button with a 3dp gap. Example:
		// 1080 px wide, button 120, 3dp equal to 9 px gives width 951 and left margin 129.
		lytBubble.getLayoutParams().width = screenWidth
				- btnLeft.getLayoutParams().width
				- SystemFunctions.convertDpToPixel(3);

		LayoutParams layout = (LayoutParams) lytBubble
				.getLayoutParams();
		layout.leftMargin = btnLeft.getLayoutParams().width
				+ SystemFunctions.convertDpToPixel(3);

		lytBubble.setOnClickListener(this);

		lytNotification = (RelativeLayout) findViewById(R.id.lytNotification);

		// -------> BUTONLARIN TANIMLANMASI <------//
		
		btnMap = (ImageView) findViewById(R.id.btnMap);
		btnMap.setOnClickListener(this);

		mapFragmentLayout = (FrameLayout) findViewById(R.id.mapFragment);
	}



	// The null check means the header is only added once, even if UI() runs again. The header
	// shows the cached region name when there is one.
	private void addHeaderToListView() {
		try {
			if (leftMenuTopLayout == null) {
				leftMenuTopLayout = (LinearLayout) LinearLayout.inflate(this,
						R.layout.header, null);

				txtCountry = (TextView) leftMenuTopLayout
						.findViewById(R.id.txtCountry);

				if (PreferenceDao.getRegionName() != null
						&& !PreferenceDao.getRegionName().equals(""))
					txtCountry.setText(PreferenceDao.getRegionName());

				leftMenuListView.addHeaderView(leftMenuTopLayout, null, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Reads the location on a worker thread and stores it. Back on the main thread, it then shows
	// the map for a pending map deep link. The flag is left set here.
	private void getUserLocation()
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {


					final MyLocation myLocation = CoordinateLocation.getLocation(MainActivity.this);
					print.log("myLocation.latitude : " + myLocation.latitude);
					print.log("myLocation.longitude : " + myLocation.longitude);
					PreferenceDao.setMyLocation(myLocation);

					handler.post(new Runnable() {
						public void run() {

							if (callDeepLinkForMap) {
								showMap(deepLinkMapKey);
							}

						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// Registers for push on a worker thread. The new registration id is saved only when the cached
	// "PushToken" is 10 characters or shorter, as when nothing is stored yet. Only IOException is
	// caught.
	private void getPushId() {
		final GoogleCloudMessaging gcm = GoogleCloudMessaging
				.getInstance(this);

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					regid = gcm.register(SENDER_ID);
					deviceID = PreferenceDao.getValue("PushToken");
					if (deviceID.length() <= 10)
						PreferenceDao.setDeviceID(regid);
					
					print.log("deviceID from preferences : " + deviceID);
					print.log("regId : " + regid);

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	// With no extras, getExtras returns null. With no "url" extra, the string is null. Either way
	// the exception is caught and nothing opens.
	private void openDealFromPushUrl() {
		// push check start
		try {
			pushUrl = getIntent().getExtras().getString("url");
			if (!pushUrl.isEmpty()) {
				openWebviewWithUrl(pushUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// WebViewActivity receives the address under the "deallink" extra.
	private void openWebviewWithUrl(String url) {
		Intent webViewActivity = new Intent(this, WebViewActivity.class);
		webViewActivity.putExtra("deallink", url);
		startActivity(webViewActivity);
	}

	// Connectivity counts as lost only when neither wifi nor mobile is connected; mobile may be
	// absent. Losing it shows the blocking dialog. Regaining it dismisses the dialog and, on the
	// first connected report only, builds UI().
	private BroadcastReceiver mReceivedConnChange = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				ConnectivityManager connec = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifi = connec
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mobile = connec
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				if (!wifi.isConnected() && (mobile == null || !mobile.isConnected())) {
					isConnectionInternet = false;
					showNoInternetConn();

				} else {
					noConnDialog.dismiss();
					isConnectionInternet = true;

					if (firstCreate == 1) {
						firstCreate = 0;
		
						UI();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// Listens for the platform connectivity-change broadcast; onDestroy unregisters it.
	private void listenInternetConnChange() {
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceivedConnChange, filter);
	}

	// Stores the platform ANDROID_ID as the device's unique id.
	private void saveDeviceIdToSharedPref() {
		String deviceUniqID = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
		print.log("android id :" + deviceUniqID);
		PreferenceDao.setDeviceUniqID(deviceUniqID);
	}

	private void startLocationListenerService() {
		startService(new Intent(MainActivity.this, LocationService.class));
	}


	// Acts on the link's host. "url" opens an embedded web address, "list" records a region slug
	// for later paging, "search" opens advanced search and "map" records a map key. Any parse
	// failure is caught, and flags set before it stay set.
	private void getDeepLink(Uri data) {

		if (data != null) {

			try {
				String host = data.getHost();
				List<String> params = data.getPathSegments();

				if (host.equals("url")) {
					String decodedUrl;
					
					callDeepLinkForUrl = true;
					
					// Everything from the first "http" onward is decoded as UTF-8. Without "http",
					// indexOf returns -1, substring throws and the catch ends parsing.
					decodedUrl = URLDecoder.decode(data.toString().substring(data.toString().indexOf("http")), "UTF-8");
					
					
					// A "_fullpage" suffix is cut off at the first underscore, and the "full_page"
					// preference is set before the page opens.
					if(checkFullPage(decodedUrl))
					{
						decodedUrl=decodedUrl.substring(0, decodedUrl.indexOf("_"));
						PreferenceDao.setValue("full_page", "true");
					}
					openWebviewWithUrl(decodedUrl);
	
				} else if (host.equals("list")) {

					String deepLink = data.toString();

					// The part before "http" minus one character, the separating slash, is parsed
					// again to read its path segments.
					String dealUrl = deepLink.substring(0,
							deepLink.indexOf("http") - 1);

					alternativeUrl = URLDecoder.decode(
							deepLink.substring(deepLink.indexOf("http")),
							"UTF-8");
					
					final List<String> velrizo_slug = Uri.parse(dealUrl).getPathSegments();
					callDeepLinkForList = true;

					// For a first segment "north_n1", the region name is "north" and the slug is
					// "n1". A segment without an underscore makes substring throw, with
					// callDeepLinkForList already true.
					deepLinkRegionName = velrizo_slug.get(0).substring(0,
							velrizo_slug.get(0).indexOf("_"));
					deepLinkRegionSlug = velrizo_slug.get(0).substring(
							velrizo_slug.get(0).indexOf("_") + 1);

				} else if (host.equals("search")) {
					// A key with a location, category or price-range tree turns on
					// MyApplication.selectedFilter. The key itself stays in the static
					// deepLinkSearchKey rather than going as an intent extra.
					deepLinkSearchKey = params.get(0);
					
					
					if (deepLinkSearchKey.contains("locationtree") || deepLinkSearchKey.contains("categorytree")
							|| deepLinkSearchKey.contains("pricerange"))
						MyApplication.selectedFilter = true;
					
					Intent advancedSearchActivity = new Intent(this, AdvancedSearchActivity.class);
					startActivity(advancedSearchActivity);
					
				} else if (host.equals("map")) {

					// The map is shown later, once the location is known in getUserLocation, or at
					// once from the left menu.
					callDeepLinkForMap = true;
					deepLinkMapKey = params.get(0);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	// True only when the text after the first underscore is exactly "fullpage". For "abc_fullpage"
	// that text is "fullpage". With no underscore, indexOf gives -1, the start becomes 0 and the
	// whole string is compared.
	private boolean checkFullPage(String decodedUrl) {
		String checkPageStatus="";
		try {
			checkPageStatus = decodedUrl.substring(decodedUrl.indexOf("_")+1);
			
			if(checkPageStatus.equals("fullpage"))
				return true;
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return false;
		
						
	}

	// Runs the menu URL through getDeepLink so the same static flags are set. Refills the channels
	// if a slug index is already pending, and reports whether any deep-link flag or search key is
	// now set.
	private boolean getDeepLinkFromLeftMenu(String url) {

		try {
			Uri uriUrl = Uri.parse(url);
			getDeepLink(uriUrl);

			if(deepLinkRegionSlugIndex!=-1)
				fillChannelItems();

			if (callDeepLinkForList || callDeepLinkForUrl || !deepLinkSearchKey.isEmpty() || callDeepLinkForMap ) {
				return true;
			}
			return false;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	// Rebuilds both rows from resultItems. Each top channel gets a Button, and each bottom entry
	// whose ParentID equals that channel's Id gets a TextView. The helpers treat a bottom view's
	// id, its child index minus one and its list index as the same number. That holds when the
	// bottom list is already grouped in top-list order.
	private void createButtons()
	{
		int channelSize=0;
		
		try {
			// butonların bulunduğu layoutlar temizlenir
			if(secondScrollLayout!=null && secondScrollLayout.getChildCount() > 0)
				secondScrollLayout.removeAllViewsInLayout();
			if(firstScrollLayout!=null && firstScrollLayout.getChildCount() > 0)
				firstScrollLayout.removeAllViewsInLayout();
			
			channelSize=findTextWidth(resultItems.firstScrollButtonList);
			// Every top button gets the same 120dp width.
			channelSize=SystemFunctions.convertDpToPixel(120);

			
			// 1440 px wide screens get their own spacer sizes. Otherwise, for example,
			// firstScrollViewWidth 810 and a channelSize of 360 px give a top spacer of 405 -
			// (int)(360 / 1.3) = 405 - 276 = 129.
			if (screenWidth == 1440) {
				dummyViewForSecondScroll.setLayoutParams(new LinearLayout.LayoutParams(
						SystemFunctions.convertDpToPixel(178), 10));
				dummyViewForFirstScroll.setLayoutParams(new LinearLayout.LayoutParams(
						(firstScrollViewWidth / 2) - (int) (channelSize / 1.2), 10));
				
			} else {
				dummyViewForFirstScroll.setLayoutParams(new LinearLayout.LayoutParams(
						(firstScrollViewWidth / 2) - (int) (channelSize / 1.3), 10));
				dummyViewForSecondScroll.setLayoutParams(new LinearLayout.LayoutParams(
						SystemFunctions.convertDpToPixel(152), 10));
			}

			secondScrollLayout.addView(dummyViewForSecondScroll);

			firstScrollLayout.addView(dummyViewForFirstScroll);

			int index = 0;
			int id = 1;
			
			final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
					channelSize, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			
			// Horizontal margin on both sides of each top button: 30dp on 1440 px screens, 18dp
			// elsewhere.
			int margin;
			if (screenWidth == 1440)
				margin = SystemFunctions.convertDpToPixel(30);
			else
				margin = SystemFunctions.convertDpToPixel(18);
			buttonParams.setMargins(margin, 0, margin, 0);

			for (int i = 0; i < resultItems.firstScrollButtonList.size(); i++) {
				final Button button = new Button(this);
				button.setGravity(Gravity.LEFT);
				button.setBackgroundColor(Color.TRANSPARENT);
				
				// The first top button starts white, the others in the inactive colour.
				if (i == 0)
					button.setTextColor(Color.WHITE);
				else
					button.setTextColor(getResources().getColor(R.color.first_scroll_inactive_button));
				button.setLayoutParams(buttonParams);

				
				// A top button's id is its list index; the "top" tag sends its clicks to the top
				// branch of onClick.
				button.setId(i);
				button.setTag("top");
				button.setOnClickListener(this);
				
				final String channelName = resultItems.firstScrollButtonList
						.get(i).Name;
				// Capitalises the first letter and lowercases the rest with the Turkish locale. An
				// empty name makes substring throw, which stops building the remaining buttons.
				String firstChannelName = channelName.substring(0, 1)
						.toUpperCase(localLanguage)
						+ channelName.substring(1).toLowerCase(localLanguage);

				// This one name is given fixed casing with both words capitalised.
				if (firstChannelName.equalsIgnoreCase("tüm türkiye"))
					button.setText("Tüm Türkiye");
				else
					button.setText(firstChannelName);

				// Numeric Slug
				
				final int nSlug =Integer.parseInt(resultItems.firstScrollButtonList
						.get(i).Id);

				resultItems.firstScrollButtonList.get(i).button = button;
				firstScrollLayout.addView(button);

				// A selectable top channel starts as clicked and gets the arrow drawn beside it.
				if (resultItems.firstScrollButtonList.get(i).isSelectable.equals("true")) {
					resultItems.firstScrollButtonList.get(i).clicked = true;
					setArrowTo(i);
				}

				for (int j = 0; j < resultItems.secondScrollButtonList.size(); j++) {
					if (Integer.parseInt(
							resultItems.secondScrollButtonList.get(j).ParentID) == nSlug) {
						// Bottom ids run 0, 1, 2 … in creation order across all parents.
						id = index++;

						TextView textView = new TextView(this);
						textView.setPadding(SystemFunctions.convertDpToPixel(12),
								SystemFunctions.convertDpToPixel(5), SystemFunctions.convertDpToPixel(12),
								SystemFunctions.convertDpToPixel(5));

						textView.setTypeface(null, Typeface.BOLD);
						textView.setTag("bottom");
						textView.setText(resultItems.secondScrollButtonList
								.get(j).LinkText);
						textView.setOnClickListener(this);

						// After a city change the bottom texts use the lighter orange.
						if (isChangedCity)
							textView.setTextColor(getResources().getColor(
									R.color.turuncu));
						else
							textView.setTextColor(getResources().getColor(
									R.color.koyuTuruncu));

						textView.setId(id);
						secondScrollLayout.addView(textView);

						resultItems.secondScrollButtonList.get(j).button = textView;
						// The map button ends up following the mapViewEnabled value of the last
						// bottom entry created.
						mapButtonVisibility(resultItems.secondScrollButtonList.get(j).mapViewEnabled);
					}
				}


				// son butondan sonra bos alan birakan seffaf butonlar eklenir
				if (resultItems.firstScrollButtonList.size() - 1 == i) {
					final Button button2 = new Button(this);
					button2.setBackgroundColor(android.R.color.transparent);
					button2.setLayoutParams(new LinearLayout.LayoutParams(
							((screenWidth / 2) - SystemFunctions.convertDpToPixel(5)),
							ViewGroup.LayoutParams.WRAP_CONTENT));

					final Button button3 = new Button(this);
					button3.setBackgroundColor(android.R.color.transparent);
					button3.setLayoutParams(new LinearLayout.LayoutParams(
							((screenWidth / 2) - SystemFunctions.convertDpToPixel(5)), 50));

					secondScrollLayout.addView(button3);
					firstScrollLayout.addView(button2);
				}

				// After a city change the bottom row goes back to its start.
				if (isChangedCity) {
					secondScrollView.scrollTo(0, 0);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// The clicked top label is centred, labels to its left are right-aligned and labels to its
	// right are left-aligned, so they lean toward the selection.
	private static void changeButtonTextAlign() {
		int clickedButtonId=getClickedButtonIndex();
		
		try {
			for (int i = 0; i < resultItems.firstScrollButtonList.size(); i++) {
				
				final ButtonModel currentButton = resultItems.firstScrollButtonList.get(i);

				
				if ( clickedButtonId == i ) {
					currentButton.button.setGravity(Gravity.CENTER);
				} else if (clickedButtonId > i) {
					currentButton.button.setGravity(Gravity.RIGHT);
				} else if (clickedButtonId < i) {
					currentButton.button.setGravity(Gravity.LEFT);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Returns the index of the last top entry flagged clicked, or 0 when none is flagged.
	private static int getClickedButtonIndex() {

		int index=0;
		
		try {
			 for (int i = 0; i < resultItems.firstScrollButtonList.size(); i++) {
				
				 if( resultItems.firstScrollButtonList.get(i).clicked)
					 index=i;
				 
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return index;
	}

	// Empties the old lists on the calling thread, fetches new channel lists on a worker thread
	// and replaces resultItems. It then posts fillChannelItems to rebuild the rows and the pager.
	private void getTopAndBottomScrollItems() 
	{
		try {
			clearIfNotEmptyTopAndBottomScrollList();

			new Thread(new Runnable() {

				@Override
				public void run() {

					boolean status = navigationButtonsDao.getItemsStatus();
					resultItems = navigationButtonsDao.getItems(status);

					handler.post(new Runnable() {

						@Override 
						public void run() { 
							try {
								fillChannelItems();
							} catch (Exception e) {
								e.printStackTrace();
							} 
						}
					});
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Each list is cleared in its own try, so a failure on one list doesn't stop the other from
	// being cleared.
	private void clearIfNotEmptyTopAndBottomScrollList() {

		try {
			resultItems.secondScrollButtonList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			resultItems.firstScrollButtonList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Only acts while a list deep link is pending. The last bottom entry whose Slug matches wins.
	// When no list link is pending, it returns the callDeepLinkValidSlug value left from earlier.
	private boolean findChannelOfIndexGivenByDeepLink() {
		

		try {
			if (callDeepLinkForList) {

				for (int i = 0; i < resultItems.secondScrollButtonList.size(); i++) {
					if (resultItems.secondScrollButtonList.get(i).Slug.equals(deepLinkRegionSlug)) {
						deepLinkRegionSlugIndex = i;
						print.log("deepLinkRegionSlugIndex : " + deepLinkRegionSlugIndex );
					}
				}

				if( deepLinkRegionSlugIndex == -1 ){
					callDeepLinkValidSlug=false;
				}else{
					callDeepLinkValidSlug=true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return callDeepLinkValidSlug;
	}

	// Top and bottom channel views are recognised by their tag. Fixed controls are recognised by
	// identity. Any exception is caught and logged.
	@Override
	public void onClick(View v) {

		try 
		{
			if (v.getTag() != null && v.getTag().equals("top")) 
			{
				// Maps the button's view id back to its list index; since createButtons uses the
				// index as id, these normally match.
				final int buttonId = getButtonGivenID( v.getId() , "top" );
				
				final ButtonModel currentButton =  resultItems.firstScrollButtonList.get( buttonId );

				// Tapping an unselected top button selects it, centres it, clears the others and
				// jumps the bottom row to its first child. Tapping the already selected selectable
				// button opens the city list instead.
				if ( currentButton.clicked == false) {
					
					SecondScrollHorizontalView.isDragging = false;

					currentButton.clicked = true;

					firstScrollChangePosition(buttonId);
					firstScrollChangeColorButton(buttonId);
					setButtonsClickStatus(resultItems.firstScrollButtonList, String.valueOf(v.getId()));

					secondScrollChangePositionWhenFirstScrollChange(
							Integer.parseInt(currentButton.Id));
					
					changeButtonTextAlign(); 

				} else if (currentButton.isSelectable.equals("true")) {
					showCityList();
				}

			} else if (v.getTag() != null && v.getTag().equals("bottom")) {
				// The bottom view's id is used directly as both the list index and the pager page.
				int id = v.getId();
				final ButtonModel currentButton = resultItems.secondScrollButtonList.get(id);

				if (!currentButton.clicked) {

					SecondScrollHorizontalView.isDragging = false;

					MyApplication.secondScrollPosition=id;
					
					currentButton.clicked = true;
					
					setButtonsClickStatus(resultItems.secondScrollButtonList, String.valueOf(v.getId()));
					secondScrollChangePosition(id);

					secondScrollChangeButtonColor(currentButton.Id);

					firstScrollChangePositionWhenSecondScrollChange( Integer.parseInt(currentButton.ParentID));

					
					// In list mode the pager is moved, and its onPageSelected repeats the
					// selection sync. In map mode the map is reloaded for the new slug.
					if (mapFragmentLayout.getVisibility() == View.GONE)
						homeViewPager.setCurrentItem(id);
					else 
					{
							mapSlug = currentButton.Slug;
							loadMapFragment();
					}

				}

			} else if ( v == btnLeft ) {
				// Hides the notification badge, then reloads the menu and opens the drawer when it
				// arrives.
				lytNotification.setVisibility(View.GONE);
				leftMenuLoad(!IS_LEFT_BUTTON_CLICK);
				
			} else if (v == btnChangeCountry) {
				showCityList();
				
			} else if (v == btnMap) {
				// Toggles the map layer. Closing it restores the map icon, moves the button back
				// and returns the pager to the last bottom position.
				if (mapFragmentLayout.getVisibility() == View.VISIBLE) {
					
					
					btnMap.setImageResource(R.drawable.map_view);
					mapFragmentLayout.setVisibility(View.GONE);
					UIFunctions.setAnimationMoveUp(btnMap, 0, UIFunctions.DURATION_NORMAL);

					
					homeViewPager.setCurrentItem(MyApplication.secondScrollPosition);

				} else {
					showMap(mapSlug);
				}

			} else if (v == btnHelp) {
				btnHelp.setVisibility(View.GONE);
				PreferenceDao.setValue("helpScreen", "0");

			} else if (v == btnCloseBubble) {
				// Closing the bubble makes the search box clickable again; loadBubbleNotification
				// disables it while the bubble shows.
				lytBubble.setVisibility(View.GONE);
				searchView.setClickable(true);

			} else if (v == lytBubble) {
				lytBubble.setVisibility(View.GONE);
				searchView.setClickable(true);
				// Tapping the bubble opens its PopupUrl, but only when that is not empty.
				if (!bubbleNotification.PopupUrl.isEmpty()) {

					openWebviewWithUrl(bubbleNotification.PopupUrl);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Shows the map layer, has the map fragment fetch nearby deals for the given slug and animates
	// the map button with an offset of 155.
	private void showMap(String mapSlug) {
		btnMap.setImageResource(R.drawable.list_view);
		mapFragmentLayout.setVisibility(View.VISIBLE);
		((CustomHomeMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragmentMap))
				.getNearByDealsFromServer(mapSlug);

		UIFunctions.setAnimationMoveUp(btnMap, 155, UIFunctions.DURATION_NORMAL);
	}

	// The progress dialog can be cancelled with back but not by touching outside it. Cities are
	// fetched on a worker thread, and a new dialog is built on the main thread each time with the
	// shared list view.
	private void showCityList() 
	{
		try {
			final Dialog progressDialog = ProgressDialog.show(this, "", "Lütfen Bekleyiniz.", true, true);
			progressDialog.setCanceledOnTouchOutside(false);
			new Thread(new Runnable() {

				@Override
				public void run() {

					boolean status = showCityListDao.getItemsStatus();
					cityList = showCityListDao.getItems(status);

					handler.post(new Runnable() {

						@Override
						public void run() {

							try {
								progressDialog.dismiss();

								print.log("showCityList() - cityList : " + cityList.toString());
								
								// The adapter is created once on first use; later calls only
								// notify it.
								if (cityAdapter == null)
									cityAdapter = new CityListSpinnerAdapter(MainActivity.this, R.layout.spinner_text_view, cityList);
								else
									cityAdapter.notifyDataSetChanged();

								
								dialogList = new Dialog(MainActivity.this);
								dialogList.requestWindowFeature(Window.FEATURE_NO_TITLE);

								showCityListView.setAdapter(cityAdapter);
								
								// The shared view must leave its previous dialog before it can be
								// added to the new one.
								ViewGroup parent = (ViewGroup) showCityView
										.getParent();
								if (parent != null)
									parent.removeView(showCityView);
								
								dialogList.setContentView(showCityView);
								dialogList.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// The fetch holds the activity's lock so overlapping loads don't assign leftMenuList at the
	// same time. A new adapter is set on each load. When the caller asked for it, the drawer is
	// then opened through onDrawerOpened.
	public void leftMenuLoad(final boolean leftButtonClickStatus) {
		try {
			
			
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						synchronized (MainActivity.this) {

							boolean status = leftMenuItemsDao.getItemsStatus();
							leftMenuList = leftMenuItemsDao.getItems(status);

						}

						print.log("leftMenu result object : " + leftMenuList.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}

					handler.post(new Runnable() {

						@Override
						public void run() {

							try {

								leftMenuListView
										.setAdapter(new LeftMenuAdapter(
												MainActivity.this,
												leftMenuList));

								if (leftButtonClickStatus
										)
									onDrawerOpened(btnLeft);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * 
	 * @param position
	 * Ust kanal degistiginde ona bagli ilk alt kanali HorizontalScrollView icinde merkezler
	 * ve kisa bir gecikmeyle o kanali secer.
	 */
	private synchronized static void secondScrollChangePositionWhenFirstScrollChange(
			int position) {

		// Takes a top channel Id. Scrolls its first child, found by ParentID, to the screen
		// centre, then selects that child after 200 ms. isFirstClick limits this to the first
		// match. Example: left 900, width 200 and screen 1080 give a scroll to 900 - (540 - 100) =
		// 460.
		boolean isFirstClick = true;

		int index;
		int width = 0;
		int visible = 0;

		try {
			for (int i = 0; i < resultItems.secondScrollButtonList.size(); i++) {

				if (Integer.parseInt(resultItems.secondScrollButtonList.get(i).ParentID) == position && isFirstClick) {

					index = i;
					selectedIndex = i;
					width = secondScrollLayout.getChildAt((index + 1)).getWidth();
					visible = secondScrollLayout.getChildAt((index + 1)).getLeft();
					secondScrollView.scrollTo(visible - ((screenWidth / 2) - (width / 2)), 0);

					int delay = 200;

					handler.postDelayed(new Runnable() {

						@Override
						public void run() {

							// Reads the id of the child after the spacer, which is also the bottom
							// list index.
							final int position =  secondScrollLayout.getChildAt(selectedIndex+1).getId();
							MyApplication.secondScrollPosition=position;
							
							// In list mode, moving the pager lets onPageSelected do the colour and
							// map sync. In map mode it is done here directly.
							if (mapFragmentLayout.getVisibility() == View.GONE)
							{
								
								homeViewPager.setCurrentItem(position);
							}
							else {
								final ButtonModel selectedB = getSelectedButtonsModel(position);
								
								secondScrollChangeButtonColor(selectedB.Id);

								secondScrollChangePosition(position);
								mapSlug = selectedB.Slug;
								loadMapFragment();
							}
							
						}
					}, delay);

					isFirstClick = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param position
	 * Verilen pozisyondaki alt kanal butonunu HorizontalScrollView icinde merkezler.
	 * 			
	 */
	public synchronized static void secondScrollChangePosition(int position) 
	{

		// Scrolls so that child position+1 sits centred on screen, by the same formula as above.
		// An out-of-range position throws and is caught.
		int index;
		int width = 0;
		int visible = 0;
				
		
		try {

			index = position;
			width = secondScrollLayout
					.getChildAt((index + 1)).getWidth();
			visible = secondScrollLayout
					.getChildAt((index + 1))
					.getLeft();
			secondScrollView.scrollTo(visible
					- ((screenWidth / 2) - (width / 2)), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * 
	 * @param id
	 * Bu fonksiyon ise diger secilen butonu turuncuya boyamaktadir.
	 */
	public synchronized static void secondScrollChangeButtonColor( String id) 
	{

		// The first entry whose Id matches turns orange and sets the map button visibility. Every
		// other entry gets the darker orange.
		try {

			int buttonId = Integer.parseInt(id);

			boolean isFirstClick = true;

			for (int i = 0; i < resultItems.secondScrollButtonList.size(); i++) 
			{
				if (Integer.parseInt( resultItems.secondScrollButtonList.get( i ).Id) == buttonId && isFirstClick) 
				{
							((TextView) secondScrollLayout
									.getChildAt((i + 1)))
									.setTextColor(MyApplication
											.getAppContext()
											.getResources()
											.getColor(R.color.turuncu));
							isFirstClick = false;
							mapButtonVisibility(resultItems.secondScrollButtonList.get(i).mapViewEnabled);
				}else
				{
					
					((TextView) secondScrollLayout
							.getChildAt((i + 1)))
							.setTextColor(MyApplication
									.getAppContext()
									.getResources()
									.getColor(R.color.koyuTuruncu_2));
					
				}
					
			}
	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * 
	 * @param position
	 * Verilen pozisyondaki ust kanal butonunu HorizontalScrollView icinde merkezler.
	 * 			
	 */
	public synchronized static void firstScrollChangePosition( int position) {
		// Uses the centring formula with an extra 60dp. Example: left 700, width 360, screen 1080
		// and 60dp equal to 180 px give 700 - (540 - 180 - 180) = 520.
		int index;
		int width = 0;
		int visible = 0;

		try {
			index = position;
			width = firstScrollLayout.getChildAt((index + 1)).getWidth();
			visible = firstScrollLayout.getChildAt((index + 1)).getLeft();
			firstScrollView.scrollTo(visible
					- ((screenWidth / 2) - (width / 2) - SystemFunctions
					.convertDpToPixel(60)), 0);
			
			// kaydirma ile gelindiyse bu pozisyondaki buton secili yapilir
			if( isFirstScrolled)
			{
				isFirstScrolled = false;
				ButtonModel selectedButton = resultItems.firstScrollButtonList.get(position);
				
			if (!selectedButton.clicked) {
				selectedButton.clicked = true;

				firstScrollChangeColorButton(position);
				setButtonsClickStatus(resultItems.firstScrollButtonList, String.valueOf(position));

				secondScrollChangePositionWhenFirstScrollChange(Integer
						.parseInt( selectedButton.Id));
				changeButtonTextAlign();
			}}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Takes a top channel Id, not an index. It acts only when that top button isn't selected yet,
	// so repeated swipes inside one parent leave the top row alone.
	public static void firstScrollChangePositionWhenSecondScrollChange(
			int position) 
	{
		try 
		{
			for (int i = 0; i < resultItems.firstScrollButtonList.size(); i++) 
			{
				if (position == Integer
						.parseInt(resultItems.firstScrollButtonList.get(i).Id)) 
				{
					ButtonModel selectedButton = resultItems.firstScrollButtonList.get(i);

					if (!selectedButton.clicked) 
					{
						selectedButton.clicked = true;

						firstScrollChangeColorButton(i);
						setButtonsClickStatus(resultItems.firstScrollButtonList, String.valueOf(i));
						changeButtonTextAlign();
						int index = i;
						int width = firstScrollLayout.getChildAt((index + 1)).getWidth();
						int visible = firstScrollLayout.getChildAt((index + 1)).getLeft();
						firstScrollView.scrollTo(visible
								- ((screenWidth / 2) - (width / 2) - SystemFunctions
								.convertDpToPixel(60)), 0);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param position
	 * Secilen ust kanal butonunu beyaza, digerlerini pasif renge boyar.
	 * 			
	 */
	public synchronized static void firstScrollChangeColorButton( int position) 
	{
		try {
			resultItems.firstScrollButtonList.get( position ).button.setTextColor( MyApplication.getAppContext().getResources().getColor(android.R.color.white));

			setArrowTo(position);

			for (int i = 0; i < resultItems.firstScrollButtonList.size(); i++) 
				if ( i != position)
					resultItems.firstScrollButtonList.get( i ).button.setTextColor( MyApplication
									.getAppContext()
									.getResources()
									.getColor(	R.color.first_scroll_inactive_button));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param position
	 * Secilebilir kanal butonunun yanina ok koyar; secilebilir degilse onceki oku kaldirir.
	 * 			
	 */
	private static void setArrowTo(int position) {
		try {
			ButtonModel channel = resultItems.firstScrollButtonList.get(position);
			if (channel.isSelectable.equals("true")) {
				channelPosition = position;
				Drawable img = activity.getResources().getDrawable(R.drawable.sehir_sec);
				img.setBounds(SystemFunctions.convertDpToPixel(0),
						SystemFunctions.convertDpToPixel(-2),
						SystemFunctions.convertDpToPixel(14),
						SystemFunctions.convertDpToPixel(10));

				channel.button.setCompoundDrawables(null, null, img, null);
			} else {
				if (channelPosition != -1)
					resultItems.firstScrollButtonList.get(channelPosition).button
							.setCompoundDrawables(null, null, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Finds the list index whose view carries the given id. It returns 0 when nothing matches or
	// an exception is thrown, so a miss falls back to the first button.
	private synchronized int getButtonGivenID(int intButtonID, String channelCategory) 
	{
		try 
		{
			 ArrayList<ButtonModel> lst = null;
			 
			if( channelCategory.equals("top") )
				lst=resultItems.firstScrollButtonList;
			else
				lst=resultItems.secondScrollButtonList;
			
			for (int i = 0; i < lst.size(); i++) 
			{
				if (intButtonID == lst.get(i).button.getId()) 
				{
					return i;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return  0;
	}

	// Clears clicked on every entry except the one at the given index, which the caller sets
	// itself. A non-numeric id throws before the loop, so nothing is cleared.
	private synchronized static void setButtonsClickStatus(ArrayList<ButtonModel> lst, String buttonID) {
		try {
			int id = Integer.parseInt(buttonID);

			for (int i = 0; i < lst.size(); i++) {
				if (i != id)
					lst.get(i).clicked = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Marks the entry at position clicked and all others unclicked, then returns it. An
	// out-of-range position leaves every entry unclicked and returns a fresh ButtonModel.
	public static synchronized ButtonModel getSelectedButtonsModel(int position) { 
		
		ButtonModel selectedButton = new ButtonModel();
		try {

			for (int i = 0; i < resultItems.secondScrollButtonList.size(); i++) {
				if (i != position)
					resultItems.secondScrollButtonList.get(i).clicked = false;
				else {
					selectedButton = resultItems.secondScrollButtonList.get( i );
					selectedButton.clicked = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return selectedButton;
	}

	// City picks change the region. Drawer picks are read as deep links, full-page pages or plain
	// web pages.
	@Override
	public synchronized void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		if (parent == showCityListView) {
			try {

				// Saves the new region, drops the pager adapter so fillChannelItems builds a new
				// one, and refetches the channels for the region.
				isChangedCity = true;
				// get selected items
				City selectedItem = (City) parent
						.getItemAtPosition(position);

				txtCountry.setText(selectedItem.name);
				dialogList.cancel();

				viewPagerAdapter=null;
				PreferenceDao.setRegionID(selectedItem.id);
				PreferenceDao.setRegionName(selectedItem.name);
				getTopAndBottomScrollItems();

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			try {
				layoutLeftMenu.closeDrawers();
				
				// select menu
				final String url = leftMenuList.get(position - 1).url;
				
				final boolean deepLinkStatus = getDeepLinkFromLeftMenu(url);
				
				findChannelOfIndexGivenByDeepLink();
				// A menu URL ending in "_fullpage" opens cut at its first underscore, and no other
				// branch runs.
				if( checkFullPage(url))
				{
					
					PreferenceDao.setValue("full_page", "true");
					
					
					openWebviewWithUrl(url.substring(0, url.indexOf("_")));
					return;
				}
				
				// The first true branch wins: map link, then url link, then list link with an
				// unknown slug, which falls back to its web address. Next comes a plain non-empty
				// URL, and last a pending slug index moves the pager.
				if (deepLinkStatus && callDeepLinkForMap) {
					callDeepLinkForMap = false;

					showMap(deepLinkMapKey);
				} else if (deepLinkStatus && callDeepLinkForUrl) {
					callDeepLinkForUrl=false;
				} else if (deepLinkStatus && !callDeepLinkValidSlug && callDeepLinkForList) {
					openWebviewWithUrl(alternativeUrl);
					callDeepLinkForList=false;
				} else if (!deepLinkStatus && !url.isEmpty()) {
					openWebviewWithUrl(url);
				} else if (deepLinkRegionSlugIndex != -1) {
					homeViewPager.setCurrentItem(deepLinkRegionSlugIndex);
					deepLinkRegionSlugIndex = -1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onDrawerClosed(View drawerView) {
		layoutLeftMenu.openDrawer(Gravity.START);
		layoutLeftMenu.setDrawerLockMode
		(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	// Closes the suggestion popup and unlocks the drawer so it can be swiped once open.
	@Override
	public void onDrawerOpened(View drawerView) {
		popupWindow.dismiss();

		layoutLeftMenu.openDrawer(Gravity.START);

		layoutLeftMenu.setDrawerLockMode
		(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {

	}

	@Override
	public void onDrawerStateChanged(int newState) {

	}

	// Fetches suggestions from 3 characters on and hides the popup below that. Returning true
	// marks the change as handled.
	@Override
    public boolean onQueryTextChange(String newText) {
		try {
			synchronized (mObject) {

				if (newText.length() >= 3)
				{
					getSearchSuggest(newText);
					
				}
				else
					popupWindow.dismiss();

			}

			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
    }




    // Fewer than 3 characters show an alert and return false. Otherwise advanced search opens with
    // the query under "search_keyword".
    @Override
    public boolean onQueryTextSubmit(String query) {
    	
    	try {
			if (query.length() < 3) {
				UIFunctions.alertDialog(this,
						"Üç harften az kelime ile arama yapamazsınız!");
				
				return false;
			}

			Intent advancedSearchActivity = new Intent(this,AdvancedSearchActivity.class);
			advancedSearchActivity.putExtra("search_keyword", query);
			startActivity(advancedSearchActivity);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
      
    }

	// The progress dialog can't be cancelled. The nearest region is looked up only when the cached
	// region name or id is empty. The channel fetch runs either way, and the region name is shown
	// once the dialog is dismissed.
	public synchronized void getRegionFromLocation() {

		final String NEAREST_REGION_MSG="Menü Yükleniyor...";

		try {
			final ProgressDialog progressDialogForRegionFromLocation = ProgressDialog.show(this, "",
					NEAREST_REGION_MSG, false, false);

			new Thread(new Runnable() {

				@Override
				public void run() {

					if (PreferenceDao.getRegionName().isEmpty()
							|| PreferenceDao.getRegionID().isEmpty()) {

						boolean status = regionFromLocation.getItemsStatus();
						if (status) {
							NearestRegion nearestRegion = regionFromLocation
									.getItems(status);

							PreferenceDao.setRegionID(nearestRegion.regionId);
							PreferenceDao.setRegionName(nearestRegion.regionName);
						}
					}

					getTopAndBottomScrollItems();

					handler.post(new Runnable() {

						@Override
						public void run() {
							progressDialogForRegionFromLocation.dismiss();
							txtCountry.setText(PreferenceDao.getRegionName());
						}
					});
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * AutoComplete olayını barındıran fonksiyon
	 * 			
	 */
	private void getSearchSuggest( final String searchKeyword ) {
		try {
			new Thread(new Runnable() {

				@Override
				public void run() {
					searchAutoCompleteDao = new SearchAutoCompleteDao();

					boolean status = searchAutoCompleteDao
							.getItemsStatus(searchKeyword);

					resultSearchSuggestList = new ArrayList<String>();
					if (status) {
						resultSearchSuggestList = searchAutoCompleteDao
								.getItems(status);
					}

					handler.post(new Runnable() {

						@Override
						public void run() {

							try {
								if (resultSearchSuggestList != null && !resultSearchSuggestList.isEmpty()) {
									popupWindowSearchSuggest().showAsDropDown(searchView, -5, 0);
								} else
									popupWindow.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Puts a new list and adapter into the shared popup each time, 500 px wide and as tall as its
	// content.
	private PopupWindow popupWindowSearchSuggest() { // Search

		try {
			
			ListView listView = new ListView(this);

			searchSuggestAdapter = new SearchSuggestAdapter(this,
					resultSearchSuggestList, AdvancedSearchActivity.CALL_FROM_MAINACTIVITY, null);

			listView.setAdapter(searchSuggestAdapter);
			popupWindow.setWidth(500);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);

			popupWindow.setContentView(listView);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return popupWindow;
	}

	// Runs on the main thread after each channel fetch. It builds the buttons, sets the default
	// map slug from the first bottom entry and creates or refreshes the pager, then hides the
	// splash. Next it picks the deep-linked page or highlights the first entry, and last loads the
	// bubble. An empty list makes get(0) throw, which leaves the splash shown.
	private synchronized void fillChannelItems() {

		
		try {
			

			// Butonlarin olusturuldugu yer
			createButtons();

			
			resultItems.firstScrollButtonList.get(0).button.setGravity(Gravity.CENTER);

			mapSlug = resultItems.secondScrollButtonList.get(0).Slug;

			if (mapFragmentLayout.getVisibility() == View.VISIBLE) {
				loadMapFragment();
			}
			

			if( viewPagerAdapter == null)
			{
				viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), resultItems.secondScrollButtonList);

				// Change fragments
				homeViewPager.setAdapter(viewPagerAdapter);
			}else
				viewPagerAdapter.notifyDataSetChanged();
				
			//SplashScreen
			splash.setVisibility(View.GONE);

			// A matched slug moves the pager there and clears the index; otherwise the first
			// bottom entry is marked and coloured.
			if (findChannelOfIndexGivenByDeepLink()) {

				homeViewPager.setCurrentItem(deepLinkRegionSlugIndex);

				deepLinkRegionSlugIndex = -1;
			} else {
				// A list link whose slug matches no channel opens its decoded web address instead.
				if (callDeepLinkForList) {
					openWebviewWithUrl(alternativeUrl);
					callDeepLinkForList = false;
				}

				resultItems.secondScrollButtonList.get(0).clicked = true;

				secondScrollChangeButtonColor( resultItems.secondScrollButtonList.get( 0 ).Id );
			}

			loadBubbleNotification();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Each call adds a fresh full-size image to the dialog, which can't be cancelled. Only the
	// receiver's dismiss on reconnect closes it.
	public void showNoInternetConn(){
		try {
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
			View layout = inflater.inflate(R.layout.no_conn_image, null);
			
			ImageView imgNoConn = (ImageView)layout.findViewById(R.id.imgNoConn);
			
			noConnDialog.setCancelable(false);
			noConnDialog.setCanceledOnTouchOutside(false);
			noConnDialog.addContentView(imgNoConn, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			noConnDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// A counter other than "0" shows the badge. A non-empty popup message shows the bubble and
	// makes the search box unclickable until the bubble is closed.
	private void loadBubbleNotification() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				bubbleNotification = bubbleNotificationDao.getBubbleNotification();

				handler.post(new Runnable() {

					@Override
					public void run() {

						try {
							if (!bubbleNotification.NotificationCounter.equals("0")) {
								lytNotification.setVisibility(View.VISIBLE);
								txtNotificationCount.setText(bubbleNotification.NotificationCounter);
							}

							if (!bubbleNotification.PopupMessage.isEmpty()) {
								searchView.setClickable(false);
								lytBubble.setVisibility(View.VISIBLE);
								txtBubbleMsg.setText(bubbleNotification.PopupMessage);
							}

						} catch (Exception e) {

						}
					}
				});
			}
		}).start();

	}

	// Does nothing while the map layer is hidden, so selection code can call it in list mode too.
	public static void loadMapFragment()
	{
		if (mapFragmentLayout.getVisibility() == View.VISIBLE) {
			((CustomHomeMapFragment) activity.getSupportFragmentManager()
					.findFragmentById(R.id.fragmentMap))
					.getNearByDealsFromServer(mapSlug);
		}
	}

	
	// Returns the length in characters, not pixels, of the longest Name; 0 for an empty list.
	private int findTextWidth( ArrayList<ButtonModel> lst )
	{
		
		int totalWidth=0;
		int channelSize=0;


		for (int i = 0; i < lst.size(); i++) {
			channelSize = lst.get(i).Name.length();
			
			if (channelSize > totalWidth)
				totalWidth = channelSize;

		}
		
		return totalWidth;
	}
	
	// Only the exact value "false" hides the map button; any other value, including "", shows it.
	private static void mapButtonVisibility(String mapViewEnabled) {

		if( mapViewEnabled.equals("false")) 
			btnMap.setVisibility(View.GONE);
		else
			btnMap.setVisibility(View.VISIBLE);
	}
	
	
}
