/*
 * Robolectric tests of the advanced search screen, run against ApiStub, whose received list
 * records each request's path and form. Each test opens the screen through open, which waits for
 * the first result count, and drives later searches through search so the progress dialog and the
 * next page settle before results are read. Static fields of the activity, its adapter,
 * MainActivity and MyApplication outlive each activity, so noSearchYet resets them before every
 * test.
 */
package com.velrizo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.velrizo.android.adapter.AdvancedSearchAdapter;
import com.velrizo.android.model.Deal;
import com.velrizo.android.stub.ApiStub;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdvancedSearchActivityTest {

	@Before
	public void noSearchYet() {
		MainActivity.deepLinkSearchKey = "";
		AdvancedSearchActivity.search_keyword = AdvancedSearchActivity.sort_keyword = AdvancedSearchAdapter.search_key = "";
		AdvancedSearchActivity.isOpenMap = AdvancedSearchActivity.scrolled = MyApplication.selectedFilter = false;
		AdvancedSearchAdapter.buttonList.clear();
		AdvancedSearchAdapter.clearButtonList.clear();
	}

	@After
	public void letTheAppsThreadsFinish() throws Exception {
		Device.idleFor(300);
	}

	private static AdvancedSearchActivity open(String keyword) throws Exception {
		Device.boot();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvancedSearchActivity.class);
		// The keyword is passed as the search_keyword extra only when given; with null the screen
		// relies on other input such as MainActivity.deepLinkSearchKey.
		if (keyword != null)
			intent.putExtra("search_keyword", keyword);
		AdvancedSearchActivity activity = Robolectric.buildActivity(AdvancedSearchActivity.class, intent).setup().get();
		Device.screen = activity;
		// The wait ends once the result count text is filled, which marks the first search as
		// done.
		Device.idleUntil(() -> count(activity).length() > 0);
		return activity;
	}

	private static String count(AdvancedSearchActivity activity) {
		return ((TextView) activity.findViewById(R.id.txtSearchResultCount)).getText().toString();
	}

	/**
	 * Lets the list's request for its next page end, runs the action, then waits for the search it
	 * starts to close its progress dialog and for the next page.
	 */
	private static String search(AdvancedSearchActivity activity, Runnable action) throws Exception {
		Device.idleFor(800);
		action.run();
		// The dialog is taken right after the action, so the wait follows this search's dialog and
		// not an earlier one.
		Dialog progress = ShadowDialog.getLatestDialog();
		Device.idleUntil(() -> !progress.isShowing());
		Device.idleFor(800);
		return count(activity);
	}

	/** The form of the last search the stub received. */
	private static Map<String, String> lastForm() {
		synchronized (ApiStub.received) {
			// Walks the record backwards for the newest /v1/dealsearch request; the loop has no
			// end test, so at least one search must have been received.
			for (int i = ApiStub.received.size() - 1;; i--)
				if (ApiStub.received.get(i).path.startsWith("/v1/dealsearch"))
					return ApiStub.received.get(i).form;
		}
	}

	private static String firstTitle(AdvancedSearchActivity activity) {
		ListView results = activity.findViewById(R.id.lstSearchResultList);
		// Reads the adapter's data, not a laid-out row, so it works whether or not the row is on
		// screen.
		return ((Deal) results.getAdapter().getItem(0)).title;
	}

	@Test
	public void searchesTheKeywordAndNewOnesAndOpensAResult() throws Exception {
		AdvancedSearchActivity activity = open("yemek");
		assertEquals("7", count(activity));
		ListView results = activity.findViewById(R.id.lstSearchResultList);
		// A tap on position 0 must start a screen carrying the deal's link as the deallink extra.
		results.performItemClick(null, 0, 0);
		assertEquals("https://m.deals.example/firsat/kadikoy-kebap", Device.nextStarted().getStringExtra("deallink"));

		AdvancedSearchActivity.edtSearch.setText("spa");
		assertEquals("1", search(activity, () -> activity.findViewById(R.id.btnSearch).performClick()));
		assertEquals("Kadıköy Spa ve Masaj", firstTitle(activity));

		// a refused word leaves Enter working
		AdvancedSearchActivity.edtSearch.setText("ab");
		// Two letters are fewer than the three a search needs, so this Enter only shows the alert.
		AdvancedSearchActivity.edtSearch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AdvancedSearchActivity.edtSearch.setText("burger");
		assertEquals("1", search(activity, () -> AdvancedSearchActivity.edtSearch.dispatchKeyEvent(
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))));
		assertEquals("Şişli Burger ve İçecek", firstTitle(activity));

		AdvancedSearchActivity.edtSearch.setText("ab");
		activity.findViewById(R.id.btnSearch).performClick();
		// The message says no search can be made with a word of fewer than three letters; the
		// search button applies the same rule as Enter.
		assertEquals("Üç harften az kelime ile arama yapamazsınız!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// suggestions while typing; a tapped one searches
		AdvancedSearchActivity.edtSearch.setText("kah");
		// Typing "kah" opens the suggestion popup, whose content view is the suggestion list.
		Device.idleUntil(() -> AdvancedSearchActivity.popupWindow.isShowing());
		ListView suggestions = (ListView) AdvancedSearchActivity.popupWindow.getContentView();
		// The row is built through the adapter and its button tapped, as a user tapping the
		// suggestion would.
		Button suggestion = suggestions.getAdapter().getView(0, null, suggestions).findViewById(R.id.btnItemText);
		assertEquals("1", search(activity, suggestion::performClick));
		assertEquals("Kadıköy Serpme Kahvaltı", AdvancedSearchActivity.edtSearch.getText().toString());
		assertEquals("Kadıköy Serpme Kahvaltı", firstTitle(activity));
	}

	@Test
	public void aDeepLinkKeySearchesAndFillsTheBox() throws Exception {
		// A deep-link key set before opening takes the keyword's place; the screen shows it as
		// readable text and clears the static key, so it is used once.
		MainActivity.deepLinkSearchKey = "pricerange-50-100";
		AdvancedSearchActivity activity = open(null);
		assertEquals("4", count(activity));
		assertEquals("50 - 100 TL", AdvancedSearchActivity.edtSearch.getText().toString());
		assertEquals("", MainActivity.deepLinkSearchKey);

		// a sort searches the box's keyword, which finds what the key found
		activity.findViewById(R.id.btnOrder).performClick();
		View byPrice = ShadowDialog.getLatestDialog().findViewById(R.id.btnFiyataGoreArtan);
		// Price ascending is btnFiyataGoreArtan, matching "price-asc" in the sort table below;
		// both the count and the adapter stay at 4.
		assertEquals("4", search(activity, byPrice::performClick));
		assertEquals(4, ((ListView) activity.findViewById(R.id.lstSearchResultList)).getAdapter().getCount());
	}

	private static ViewGroup facetRow(AdvancedSearchActivity activity, int index) throws Exception {
		ListView facets = activity.findViewById(R.id.lstFilter);
		// Waits until all 3 facet rows are laid out, so getChildAt finds a row by its position.
		Device.idleUntil(() -> facets.getChildCount() == 3);
		return (ViewGroup) facets.getChildAt(index);
	}

	private static String pickFirstValue(AdvancedSearchActivity activity, int facet) throws Exception {
		// the adapter gives each row's buttons the row's position as their tag
		facetRow(activity, facet).getChildAt(0).performClick();
		Dialog values = ShadowDialog.getLatestDialog();
		// The value dialog lists the facet's values in lstCityRow; tapping position 0 starts the
		// narrowed search.
		ListView list = values.findViewById(R.id.lstCityRow);
		return search(activity, () -> list.performItemClick(null, 0, 0));
	}

	@Test
	public void filtersNarrowTheResultsAndClearing() throws Exception {
		AdvancedSearchActivity activity = open("yemek");
		activity.findViewById(R.id.btnFilter).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lstFilter).getVisibility());
		// Row 1 is the location facet, whose button reads "Konum Seçiniz" before a value is
		// picked.
		assertEquals("Konum Seçiniz", ((Button) facetRow(activity, 1).getChildAt(0)).getText().toString());

		// The first location value narrows 7 deals to 2 and is posted as f in the form
		// facet~value.
		assertEquals("2", pickFirstValue(activity, 1));
		assertEquals("locationtree~kadikoy", lastForm().get("f"));
		View clear = facetRow(activity, 1).getChildAt(1);
		// Child 1 of a row is its clear button, visible after a value is picked.
		assertEquals(View.VISIBLE, clear.getVisibility());
		assertEquals("7", search(activity, () -> {
			clear.performClick();
			// the tapped row shows at once that its value is cleared
			assertEquals(View.GONE, clear.getVisibility());
		}));
		// Clearing the only picked value posts an empty f and brings back all 7 deals.
		assertEquals("", lastForm().get("f"));

		pickFirstValue(activity, 1);
		assertEquals("7", search(activity, () -> activity.findViewById(R.id.btnClearFilter).performClick()));
		// The clear-all button empties the adapter's joined key as well as searching again.
		assertEquals("", AdvancedSearchAdapter.search_key);

		activity.findViewById(R.id.btnFilterOk).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.lytFilterButton).getVisibility());
		// a tap on the first result opens it
		Device.idleFor(200);
		View row = ((ListView) activity.findViewById(R.id.lstSearchResultList)).getChildAt(0);
		int[] at = new int[2];
		row.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		View window = activity.getWindow().getDecorView();
		// A real down and up 10 pixels inside the row's window position go through the list's own
		// touch handling rather than performItemClick.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
		Device.idleFor(200);
		assertEquals("https://m.deals.example/firsat/kadikoy-kebap", Device.nextStarted().getStringExtra("deallink"));

		// a row the list reuses for another facet shows that facet
		ListView facets = activity.findViewById(R.id.lstFilter);
		// Row 1's view is handed back as convertView for position 0; the adapter must rebind it to
		// the category facet.
		ViewGroup reused = (ViewGroup) facets.getAdapter().getView(0, facetRow(activity, 1), facets);
		assertEquals("Kategori Seçiniz", ((Button) reused.getChildAt(0)).getText().toString());
	}

	@Test
	public void pickingAndClearingValuesBuildsTheFacetKey() throws Exception {
		AdvancedSearchActivity activity = open("yemek");
		activity.findViewById(R.id.btnFilter).performClick();
		assertEquals("6", pickFirstValue(activity, 0));
		assertEquals("2", pickFirstValue(activity, 1));
		// Picked values join with ";" in the order picked: the category narrows 7 to 6, then the
		// location narrows to 2.
		assertEquals("categorytree~yemek;locationtree~kadikoy", AdvancedSearchAdapter.search_key);

		// Clearing row 0 drops only its part of the key; the location filter alone still gives 2.
		assertEquals("2", search(activity, facetRow(activity, 0).getChildAt(1)::performClick));
		assertEquals("locationtree~kadikoy", AdvancedSearchAdapter.search_key);
	}

	@Test
	public void eachSortOrderSearchesAgain() throws Exception {
		AdvancedSearchActivity activity = open("yemek");
		// a row tapped while a sort loads opens the deal it shows
		Device.idleFor(800);
		activity.findViewById(R.id.btnOrder).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnFiyataGoreArtan).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Polls for at most 40 × 50 ms = 2 s while the first title still starts with "Kadıköy".
		for (int i = 0; i < 40 && firstTitle(activity).startsWith("Kadıköy"); i++)
			Thread.sleep(50);
		ListView results = activity.findViewById(R.id.lstSearchResultList);
		results.performItemClick(results.getChildAt(0), 0, 0);
		assertEquals("https://m.deals.example/firsat/kadikoy-kebap", Device.nextStarted().getStringExtra("deallink"));
		// The progress dialog taken before the tap must close before the sort loop starts.
		Device.idleUntil(() -> !progress.isShowing());

		// Buttons and orders are paired by index; each sort is posted as s and finds the same 7
		// deals.
		int[] buttons = { R.id.btnSirala, R.id.btnFiyataGoreArtan, R.id.btnFiyataGoreAzalan, R.id.btnEnCokSatan,
				R.id.btnEnYenidenEnEskiye, R.id.btnEnEskidenEnYeniye, R.id.btnYakindanUzaga };
		String[] orders = { "default", "price-asc", "price-desc", "buyer-count", "pub-date-desc", "pub-date-asc", "distance" };
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(R.id.btnOrder).performClick();
			View button = ShadowDialog.getLatestDialog().findViewById(buttons[i]);
			assertEquals("7", search(activity, button::performClick));
			assertEquals(orders[i], lastForm().get("s"));
			if (i == 1)
				assertEquals("Şişli Burger ve İçecek", firstTitle(activity));
		}
	}

	@Test
	public void theMapShowsEveryMatchAndTheCloseButtonClearsTheFilters() throws Exception {
		Device.allowLocation(41.0, 29.0);
		AdvancedSearchActivity activity = open("yemek");
		activity.findViewById(R.id.btnMap).performClick();
		MapView map = activity.findViewById(R.id.viewNearDealsMap);
		// Waits until the map view holds 7 children, as many as the deals found, then checks the
		// search was posted with v = "m".
		Device.idleUntil(() -> map.getChildCount() == 7);
		assertEquals("m", lastForm().get("v"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mapFragment).getVisibility());

		// A second tap on the map button hides the map and shows the list again.
		activity.findViewById(R.id.btnMap).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.mapFragment).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lstSearchResultList).getVisibility());

		// Filter state is set directly; closing the screen must finish it and reset both static
		// fields.
		AdvancedSearchAdapter.search_key = "locationtree~kadikoy";
		MyApplication.selectedFilter = true;
		activity.findViewById(R.id.btnCloseAdvancedActivity).performClick();
		assertTrue(activity.isFinishing());
		assertEquals("", AdvancedSearchAdapter.search_key);
		assertFalse(MyApplication.selectedFilter);
	}

	@Test
	public void losingTheConnectionShowsTheDialogAndGettingItBackClosesIt() throws Exception {
		open("yemek");
		// Dropping the connection shows a dialog, and that same dialog must close once the
		// connection returns.
		Device.setConnected(false);
		Dialog noConnection = ShadowDialog.getLatestDialog();
		assertTrue(noConnection.isShowing());
		Device.setConnected(true);
		assertFalse(noConnection.isShowing());
	}
}
