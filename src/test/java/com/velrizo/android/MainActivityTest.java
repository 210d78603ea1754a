/*
 * Robolectric tests that drive MainActivity as a user would, through Device helpers: they start
 * it, wait on its looper and background threads, tap, swipe and read the texts on screen. Every
 * network call is answered by the API stub. Before each test, the three static deep-link flags and
 * the search key are cleared and openFirst is set to false, so the intro page opens only when a
 * test removes that value. After each test, half a second of idling lets the app's threads finish
 * before the next test starts a new activity. Some tests also read the stub's recorded requests
 * and locations to check what the app sent.
 */
package com.velrizo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.velrizo.android.stub.ApiStub;
import com.velrizo.android.util.PreferenceDao;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	/**
	 * A list deep link: its second path segment is a channel key and its third a URL-encoded page
	 * address. The deep-link test expects it to open the pager at page 2.
	 */
	private static final String LIST_LINK = "velrizo://list/istanbul_istanbul-aktivite/https%3A%2F%2Fm.deals.example%2Fistanbul%2Faktivite";

	@Before
	public void notFirstStart() {
		// These statics outlive any one activity. A flag left true by the deep-link test would
		// make the next start follow a link it was never given.
		MainActivity.callDeepLinkForList = MainActivity.callDeepLinkForMap = MainActivity.callDeepLinkForUrl = false;
		MainActivity.deepLinkSearchKey = "";
		// Marks the app as already started once; the first-start test removes this value to get
		// the intro page instead.
		PreferenceDao.setValue("openFirst", "false");
	}

	@After
	public void letTheAppsThreadsFinish() throws Exception {
		// The app loads data on its own threads. Idling here keeps them from changing shared state
		// while the next test runs.
		Device.idleFor(500);
	}

	/**
	 * Starts from a plain launcher intent and returns once the current pager page shows a price
	 * text ending in " TL".
	 */
	private static MainActivity start() throws Exception {
		MainActivity activity = Device.startMain(new Intent(Intent.ACTION_MAIN));
		Device.idleUntil(() -> Device.dealsShown(activity));
		return activity;
	}

	private static ViewPager pager(MainActivity activity) {
		return activity.findViewById(R.id.pager);
	}

	/**
	 * Children are read with an offset of one, so index 0 here is the bar's second child; the
	 * tests count sub-channels from that child.
	 */
	private static View bottomButton(MainActivity activity, int index) {
		return ((ViewGroup) activity.findViewById(R.id.lytSecondChannelButtons)).getChildAt(index + 1);
	}

	@Test
	public void startShowsTheRegionsChannelsAndDealsAndATappedDealOpens() throws Exception {
		MainActivity activity = start();

		List<String> bars = Device.texts(activity.findViewById(R.id.lytTopBar));
		// Passing the list as the message shows the actual texts if the region name or the
		// nationwide label is missing.
		assertTrue(bars.toString(), bars.containsAll(List.of("İstanbul", "Tüm Türkiye")));
		assertTrue(Device.texts(activity.findViewById(R.id.scrollSecondChannel)).containsAll(List.of("Yemek", "Güzellik")));
		assertTrue(Device.texts(pager(activity)).contains("Kadıköy'de Adana Kebap Menüsü"));
		// The splash image must be hidden once deals are shown.
		assertEquals(View.GONE, activity.findViewById(R.id.imgSplash).getVisibility());
		assertEquals(1, ((ListView) activity.findViewById(R.id.lstDrawerNavigation)).getHeaderViewsCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnMap).getVisibility());

		// shownList returns the list of the visible page only, because off-screen pages fail
		// getGlobalVisibleRect.
		AbsListView list = Device.shownList(pager(activity));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// A deal tap starts an activity with the deal's address in the deallink extra. nextStarted
		// skips the permission request started at launch.
		assertEquals("https://m.deals.example/firsat/kadikoy-kebap", Device.nextStarted().getStringExtra("deallink"));

		// the nationwide holiday channel groups its deals by city
		bottomButton(activity, 3).performClick();
		// The holiday channel's page loads on a thread, so the test waits for one city heading
		// before checking the others.
		Device.idleUntil(() -> Device.texts(pager(activity)).contains("Kapadokya"));
		assertTrue(Device.texts(pager(activity)).containsAll(List.of("Bodrum", "Antalya")));
	}

	@Test
	public void firstStartShowsTheIntroPageWithoutItsTopBar() throws Exception {
		// With openFirst removed, the app treats this as its first start.
		PreferenceDao.removeValue("openFirst");
		Device.startMain(new Intent(Intent.ACTION_MAIN));
		Intent intro = Device.nextStarted();
		assertEquals("https://m.deals.example/nasil-calisir", intro.getStringExtra("deallink"));

		// Builds the started page from its intent to check that page's own layout.
		WebViewActivity page = org.robolectric.Robolectric.buildActivity(WebViewActivity.class, intro).setup().get();
		assertEquals(View.GONE, page.findViewById(R.id.lytMapTop).getVisibility());
		// The first start saves openFirst as false, so the intro page opens only once.
		assertEquals("false", PreferenceDao.getValue("openFirst"));
	}

	@Test
	public void channelTapsSwipesAndDragsMoveThePagerAndTheBars() throws Exception {
		MainActivity activity = start();
		ViewGroup topButtons = activity.findViewById(R.id.lytFirstChannelButtons);

		bottomButton(activity, 1).performClick();
		Device.idleFor(100);
		// Bottom button 1 moves the pager to page 1, so pages follow the order of the sub-channel
		// buttons.
		assertEquals(1, pager(activity).getCurrentItem());

		// a top channel selects its first sub-channel
		topButtons.getChildAt(2).performClick();
		// Waits for the smooth scroll to the new page to finish.
		Device.idleFor(400);
		// Top channel 2 leads to page 3, its first sub-channel, and the selected top button's text
		// turns white.
		assertEquals(3, pager(activity).getCurrentItem());
		assertEquals(Color.WHITE, ((Button) topButtons.getChildAt(2)).getCurrentTextColor());

		// a swipe to the products channel moves the bars to it and hides the map button
		Device.swipeLeft(pager(activity));
		// The swipe moves one page, from 3 to 4.
		assertEquals(4, pager(activity).getCurrentItem());
		// The selected sub-channel's text takes the orange colour resource. Page 4 is the products
		// channel, and there the map button is hidden.
		int orange = activity.getResources().getColor(R.color.turuncu);
		assertEquals(orange, ((TextView) bottomButton(activity, 4)).getCurrentTextColor());
		assertEquals(View.GONE, activity.findViewById(R.id.btnMap).getVisibility());

		// letting go of the dragged bar selects the sub-channel nearest its centre
		SecondScrollHorizontalView bar = activity.findViewById(R.id.scrollSecondChannel);
		View aktivite = bottomButton(activity, 2);
		// Centres button 2 in the bar: the scroll x is the button's midpoint, (left + right) / 2,
		// minus half the bar width.
		bar.scrollTo((aktivite.getLeft() + aktivite.getRight()) / 2 - bar.getWidth() / 2, 0);
		long now = SystemClock.uptimeMillis();
		// A move event sets the static isDragging flag. The up event ends the drag and selects
		// page 2, whose top channel, button 1, turns white.
		bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10, 0));
		assertTrue(SecondScrollHorizontalView.isDragging);
		bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		Device.idleFor(100);
		assertEquals(2, pager(activity).getCurrentItem());
		assertFalse(SecondScrollHorizontalView.isDragging);
		assertEquals(Color.WHITE, ((Button) topButtons.getChildAt(1)).getCurrentTextColor());

		FirstScrollHorizontalView topBar = activity.findViewById(R.id.scrollFirstChannel);
		View nationwide = topButtons.getChildAt(2);
		// The same centring on the top bar. Here an up event alone is enough to select the
		// nationwide channel, and it lands on page 3, as the tap did.
		topBar.scrollTo((nationwide.getLeft() + nationwide.getRight()) / 2 - topBar.getWidth() / 2, 0);
		topBar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		Device.idleFor(400);
		assertEquals(3, pager(activity).getCurrentItem());
	}

	@Test
	public void pickingARegionSavesItAndReloadsTheBars() throws Exception {
		MainActivity activity = start();
		((ViewGroup) activity.findViewById(R.id.lytFirstChannelButtons)).getChildAt(1).performClick();
		// The region list loads on a thread, so the wait is for the list view to appear in the
		// latest dialog.
		Device.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lstCityRow) != null);
		ListView regions = ShadowDialog.getLatestDialog().findViewById(R.id.lstCityRow);
		assertEquals("Ankara", regions.getItemAtPosition(1).toString());

		regions.performItemClick(null, 1, 0);
		// After a region is picked, the top bar reloads with the new name. The id and name are
		// saved in preferences, the id expected to be 6 for Ankara.
		Device.idleUntil(() -> Device.texts(activity.findViewById(R.id.lytTopBar)).contains("Ankara"));
		assertEquals("6", PreferenceDao.getRegionID());
		assertEquals("Ankara", PreferenceDao.getRegionName());
	}

	/** Taps the menu button and waits for the drawer to open. */
	private static ListView openMenu(MainActivity activity) throws Exception {
		activity.findViewById(R.id.imgbtnLeft).performClick();
		ListView menu = activity.findViewById(R.id.lstDrawerNavigation);
		// Opening is animated, so the test polls until the list's parent, read as the drawer,
		// becomes visible.
		Device.idleUntil(() -> ((View) menu.getParent()).getVisibility() == View.VISIBLE);
		return menu;
	}

	@Test
	public void theSideMenuOpensAndItsItemsOpenTheirPages() throws Exception {
		MainActivity activity = start();
		ListView menu = openMenu(activity);
		// ListView counts header views, so the eight rows include the single header checked in the
		// first test.
		assertEquals(8, menu.getCount());

		// Positions include the header, so position 1 is the first menu item; it opens the intro
		// page address.
		menu.performItemClick(null, 1, 0);
		assertEquals("https://m.deals.example/nasil-calisir", Device.nextStarted().getStringExtra("deallink"));
		// closing calls onDrawerClosed, which reopens the drawer and locks it closed at once
		Device.idleFor(100);
		assertEquals(View.GONE, ((View) menu.getParent()).getVisibility());

		// a list link to a channel of the bars moves the pager to it
		pager(activity).setCurrentItem(2);
		// Item 3 links to a channel the bars have, so the pager jumps to its page 0 and no page is
		// started.
		openMenu(activity).performItemClick(null, 3, 0);
		assertEquals(0, pager(activity).getCurrentItem());
		Device.idleFor(100);
		// Waits before checking, so that an activity started late would still be caught.
		assertNull(Device.nextStarted());
	}

	@Test
	public void sideMenuLinksToUnknownChannelsOpenTheirPagesAndFullPagesHideTheTopBar() throws Exception {
		MainActivity activity = start();
		ListView menu = openMenu(activity);

		// Item 4 links to a channel the bars do not have, so its page opens instead of the pager
		// moving.
		menu.performItemClick(null, 4, 0);
		assertEquals("https://m.deals.example/istanbul/gece", Device.nextStarted().getStringExtra("deallink"));

		menu.performItemClick(null, 2, 0);
		Intent page = Device.nextStarted();
		assertEquals("https://m.deals.example/hakkimizda", page.getStringExtra("deallink"));
		// Item 2 is a full page, which is expected to open with its top bar gone.
		WebViewActivity fullPage = org.robolectric.Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		assertEquals(View.GONE, fullPage.findViewById(R.id.lytMapTop).getVisibility());
	}

	@Test
	public void searchSuggestsAndOpensTheSearchScreen() throws Exception {
		MainActivity activity = start();
		SearchView search = activity.findViewById(R.id.search);
		// the search icon has its room beside the channels, and a tap opens the box
		View icon = search.findViewById(search.getResources().getIdentifier("android:id/search_button", null, null));
		Rect shown = new Rect();
		assertTrue(icon.getGlobalVisibleRect(shown));
		// Equal widths mean the icon is not clipped by the channel bars beside it.
		assertEquals(icon.getWidth(), shown.width());
		icon.performClick();
		Device.idleFor(200);
		View box = search.findViewById(search.getResources().getIdentifier("android:id/search_src_text", null, null));
		// After the tap, the text box is shown wider than the icon was.
		assertTrue(box.getGlobalVisibleRect(shown) && shown.width() > icon.getWidth());
		// Counts requests so far whose path contains autocomplete, as a baseline for the queries
		// below.
		long suggestionsAsked = suggestionRequests();
		search.setQuery("ka", false);
		Device.idleFor(200);
		// Two letters send no suggestion request, so the count is unchanged.
		assertEquals(suggestionsAsked, suggestionRequests());
		search.setQuery("kah", false);
		// Three letters ask the stub, and the suggestions show in a popup window once they arrive
		// from a thread.
		Device.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView suggestions = (ListView) popup.getContentView();
		// Builds the first row through the adapter instead of reading a child, since the popup
		// list need not be laid out yet.
		View row = suggestions.getAdapter().getView(0, null, suggestions);
		Button suggestion = row.findViewById(R.id.btnItemText);
		assertEquals("Kadıköy Serpme Kahvaltı", suggestion.getText().toString());
		// Tapping a suggestion starts the search screen with the suggestion as its search_keyword
		// extra.
		suggestion.performClick();
		Intent opened = Device.nextStarted();
		assertEquals(AdvancedSearchActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("Kadıköy Serpme Kahvaltı", opened.getExtras().get("search_keyword").toString());

		// Submitting at least three letters starts the search directly.
		search.setQuery("sushi", true);
		assertEquals("sushi", Device.nextStarted().getStringExtra("search_keyword"));

		// A two-letter submit shows an alert and starts nothing.
		search.setQuery("su", true);
		assertEquals("Üç harften az kelime ile arama yapamazsınız!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(Device.nextStarted());
	}

	@Test
	public void theMapShowsTheChannelsDealsAndItsCardsFollowTheMarkers() throws Exception {
		// Location is granted and a fix is set before the start, so the map can be built on the
		// first start.
		Device.allowLocation(41.0, 29.0);
		MainActivity activity = start();
		activity.findViewById(R.id.btnMap).performClick();
		MapView map = activity.findViewById(R.id.viewNearDealsMap);
		ViewPager cards = activity.findViewById(R.id.mapPager);
		// Six cards are expected from the current channel's deals; the wait covers their loading
		// on a thread.
		Device.idleUntil(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 6);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mapFragment).getVisibility());
		// six deals, one with two places
		assertEquals(7, map.getChildCount());
		Device.idleFor(200);
		int selected = Color.parseColor("#1B5E20");
		// The selected marker is drawn in this colour and the others in the second colour below,
		// read as a pixel of each marker's bitmap.
		assertEquals(selected, markerColour(map, 0));

		// a card swipe selects its marker
		Device.swipeLeft(cards);
		Device.idleFor(500);
		assertEquals(1, cards.getCurrentItem());
		assertEquals(selected, markerColour(map, 1));
		assertEquals(Color.parseColor("#F4511E"), markerColour(map, 0));

		// a marker tap selects its card and centres on it; the centre button recentres
		map.getChildAt(6).performClick();
		Device.idleFor(500);
		assertEquals(5, cards.getCurrentItem());
		// Records the marker's position; the centre button must move it, since recentring shifts
		// the markers on the map view.
		float markerX = map.getChildAt(6).getTranslationX();
		activity.findViewById(R.id.imgCenterMapLocation).performClick();
		assertTrue(markerX != map.getChildAt(6).getTranslationX());

		// a card opens its deal
		for (int i = 0; i < cards.getChildCount(); i++)
			if (((TextView) cards.getChildAt(i).findViewById(R.id.txtDealExplanation)).getText().toString().equals("Şişli Sushi Tabağı"))
				((ViewGroup) cards.getChildAt(i)).getChildAt(0).performClick();
		assertEquals("https://m.deals.example/firsat/sisli-sushi", Device.nextStarted().getStringExtra("deallink"));

		// A second tap on the map button closes the map.
		activity.findViewById(R.id.btnMap).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.mapFragment).getVisibility());
	}

	@Test
	public void theChannelPagesAndMapCardsComeBackWhenTheScreenIsRestored() throws Exception {
		Device.allowLocation(41.0, 29.0);
		start().findViewById(R.id.btnMap).performClick();
		// Waits until the map pager has a card view, so the cards are part of the state being
		// saved.
		Device.idleUntil(() -> ((ViewPager) Device.screen.findViewById(R.id.mapPager)).getChildCount() > 0);

		// the app's process ends in the background and the screen is restored from its saved state
		Bundle saved = new Bundle();
		// Takes the last MainActivity through the lifecycle of a background kill, saving its state
		// into the bundle.
		Device.main.pause().saveInstanceState(saved).stop().destroy();
		// Writing and rereading through a Parcel makes every saved value go through real
		// parcelling, as after the process ends. The class loader lets the app's own parcelables
		// be read back.
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(saved);
		parcel.setDataPosition(0);
		MainActivity activity = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup(parcel.readBundle(getClass().getClassLoader())).get();
		// idleFor runs scroll frames only on Device.screen, so it must point at the restored
		// activity.
		Device.screen = activity;
		Device.idleUntil(() -> Device.dealsShown(activity));
		// the map is closed again, and its pager keeps the restored cards
		View card = ((ViewPager) activity.findViewById(R.id.mapPager)).getChildAt(0);
		// The restored map pager's first card still shows the first deal.
		assertEquals("Kadıköy'de Adana Kebap Menüsü", ((TextView) card.findViewById(R.id.txtDealExplanation)).getText().toString());
	}

	private static long suggestionRequests() {
		// Locks the stub's list while streaming it, since the stub may record a request at the
		// same time.
		synchronized (ApiStub.received) {
			return ApiStub.received.stream().filter(request -> request.path.contains("autocomplete")).count();
		}
	}

	private static int markerColour(MapView map, int index) {
		// Reads the pixel at (12, 12) of the marker's bitmap. The marker must be an ImageView
		// holding a BitmapDrawable, or the casts fail.
		return ((BitmapDrawable) ((ImageView) map.getChildAt(index)).getDrawable()).getBitmap().getPixel(12, 12);
	}

	@Test
	public void theNotificationBadgeAndBubbleShowAndOpen() throws Exception {
		MainActivity activity = start();
		// The bubble appears only after its data loads on a thread; the badge then shows the count
		// of 3.
		Device.idleUntil(() -> activity.findViewById(R.id.lytBubble).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lytNotification).getVisibility());
		assertEquals("3", ((TextView) activity.findViewById(R.id.txtNotificationCount)).getText().toString());
		assertEquals("Kadıköy'de yeni yemek fırsatları!", ((TextView) activity.findViewById(R.id.txtBubbleMsg)).getText().toString());

		activity.findViewById(R.id.lytBubble).performClick();
		// A tap on the bubble hides it and opens its link.
		assertEquals(View.GONE, activity.findViewById(R.id.lytBubble).getVisibility());
		assertEquals("https://m.deals.example/kampanya/kadikoy", Device.nextStarted().getStringExtra("deallink"));

		// A new start shows the bubble again, and its close button hides it without opening
		// anything.
		MainActivity again = start();
		Device.idleUntil(() -> again.findViewById(R.id.lytBubble).getVisibility() == View.VISIBLE);
		again.findViewById(R.id.btnCloseBubble).performClick();
		assertEquals(View.GONE, again.findViewById(R.id.lytBubble).getVisibility());
		assertNull(Device.nextStarted());
	}

	@Test
	public void deepLinksAndPushUrlsAreFollowed() throws Exception {
		MainActivity list = Device.startMain(new Intent(Intent.ACTION_VIEW, Uri.parse(LIST_LINK)));
		Device.idleUntil(() -> Device.dealsShown(list));
		// The list link opens pager page 2, showing that channel's deals.
		assertEquals(2, pager(list).getCurrentItem());
		assertTrue(Device.texts(pager(list)).contains("Boğazda Tekne Turu"));

		Device.startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("velrizo://url/https%3A%2F%2Fm.deals.example%2Fkampanya")));
		assertEquals("https://m.deals.example/kampanya", Device.nextStarted().getStringExtra("deallink"));

		Device.startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("velrizo://search/categorytree-yemek")));
		assertEquals(AdvancedSearchActivity.class.getName(), Device.nextStarted().getComponent().getClassName());
		// A search link starts the search screen, keeps its key in the static deepLinkSearchKey,
		// which SearchDao then sends alone as dp, and sets the selected-filter flag.
		assertEquals("categorytree-yemek", MainActivity.deepLinkSearchKey);
		assertTrue(MyApplication.selectedFilter);

		// A plain start with a url extra opens that address.
		Device.startMain(new Intent(Intent.ACTION_MAIN).putExtra("url", "https://m.deals.example/firsat/besiktas-balik"));
		assertEquals("https://m.deals.example/firsat/besiktas-balik", Device.nextStarted().getStringExtra("deallink"));

		Device.allowLocation(41.0, 29.0);
		// A map link opens the map on its own channel, where two cards are expected.
		MainActivity map = Device.startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("velrizo://map/istanbul-aktivite")));
		ViewPager cards = map.findViewById(R.id.mapPager);
		Device.idleUntil(() -> cards.getAdapter() != null);
		assertEquals(View.VISIBLE, map.findViewById(R.id.mapFragment).getVisibility());
		assertEquals(2, cards.getAdapter().getCount());
	}

	@Test
	public void losingTheConnectionShowsTheDialogAndGettingItBackBuildsTheScreen() throws Exception {
		// boot is called directly because this activity is built without startMain and so without
		// the sticky connectivity broadcast.
		Device.boot();
		Device.setConnected(false);
		MainActivity activity = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
		// A second broadcast after setup lets the activity hear the disconnect. It shows the
		// dialog and loads no channels.
		Device.setConnected(false);
		Dialog noConnection = ShadowDialog.getLatestDialog();
		assertTrue(noConnection.isShowing());
		assertFalse(Device.channelsLoaded(activity));

		// Reconnecting dismisses the dialog, and the screen is then built.
		Device.setConnected(true);
		assertFalse(noConnection.isShowing());
		Device.idleUntil(() -> Device.dealsShown(activity));
	}

	@Test
	public void theDeviceIsAskedForItsLocationAndSendsItAndItsIds() throws Exception {
		MainActivity activity = start();
		// The start asks for fine location first; while it is not granted, no service is started.
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
				shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Robolectric shows no prompt, so the grant and its result are delivered by hand. The
		// started LocationService is then run here, because Robolectric does not run started
		// services.
		activity.onRequestPermissionsResult(MainActivity.MY_PERMISSIONS_REQUEST_LOCATION,
				new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, new int[] { PackageManager.PERMISSION_GRANTED });
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
		org.robolectric.Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
		// the map, created once location is allowed, shows the channel's markers and cards
		activity.findViewById(R.id.btnMap).performClick();
		ViewPager cards = activity.findViewById(R.id.mapPager);
		Device.idleUntil(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 6);
		assertEquals(7, ((MapView) activity.findViewById(R.id.viewNearDealsMap)).getChildCount());

		// A new fix is expected to be saved in preferences and sent with the device id. The stub
		// records it under that id as latitude and longitude joined by a comma.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(38.43);
		fix.setLongitude(27.14);
		fix.setTime(System.currentTimeMillis());
		shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
		String device = PreferenceDao.getDeviceUniqID();
		Device.idleUntil(() -> "38.43,27.14".equals(ApiStub.locations.get(device)));
		assertEquals("38.43", PreferenceDao.getValue("latitude"));

		// The device id, advertising id and device id string must all have been stored by now.
		assertFalse(device.isEmpty());
		assertFalse(PreferenceDao.getValue("Advertisingidentifier").isEmpty());
		assertTrue(PreferenceDao.getDeviceID().length() > 10);
	}

	@Test
	public void theFifthStartAsksForAStoreRating() throws Exception {
		// A stored count of 4 makes this the fifth start, which shows the rating dialog and saves
		// 5.
		PreferenceDao.setValue("store_vote_count", "4");
		Device.startMain(new Intent(Intent.ACTION_MAIN));
		AlertDialog rating = null;
		// Dialogs are matched by the start of their message, since other dialogs may be shown at
		// the same start.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).startsWith("Velrizo’nın mobil uygulamasını"))
				rating = (AlertDialog) dialog;
		assertNotNull(rating);

		rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idleFor(50);
		Intent market = Device.nextStarted();
		// Skips started intents until a view intent, which is expected to be the store page.
		while (market != null && !Intent.ACTION_VIEW.equals(market.getAction()))
			market = Device.nextStarted();
		assertNotNull(market);
		assertEquals("market://details?id=com.velrizo.android", market.getDataString());
		assertEquals("5", PreferenceDao.getValue("store_vote_count"));
	}
}
