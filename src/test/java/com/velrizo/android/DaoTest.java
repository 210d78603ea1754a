/*
 * Unit tests that call the data-access classes directly against the API stub, with no screen, and
 * check both their failure results and the form fields they post. Each test starts from boot and
 * clears the two static search keys, so a deep-link key left by an earlier test cannot change what
 * SearchDao sends. Failures come from an unknown region, an unknown channel, refused inputs and a
 * port with nothing on it. The sent form is read back from the stub's list of received requests.
 */
package com.velrizo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velrizo.android.dao.BubbleNotificationDao;
import com.velrizo.android.dao.HomeListDao;
import com.velrizo.android.dao.LeftMenuItemsDao;
import com.velrizo.android.dao.NearByDealsDao;
import com.velrizo.android.dao.RegionFromLocation;
import com.velrizo.android.dao.SearchAutoCompleteDao;
import com.velrizo.android.dao.SearchDao;
import com.velrizo.android.dao.ShowCityListDao;
import com.velrizo.android.dao.TopAndBottomButtonsDao;
import com.velrizo.android.model.BubbleNotification;
import com.velrizo.android.model.TopDealsAndFacets;
import com.velrizo.android.parser.JSONParser;
import com.velrizo.android.stub.ApiStub;
import com.velrizo.android.util.PreferenceDao;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DaoTest {

	@Before
	public void boot() throws Exception {
		Device.boot();
		// Both keys are static and live across tests in the JVM. Clearing them keeps the expected
		// form maps exact, because a non-empty deep-link key makes SearchDao send only the dp
		// field, as the last test shows.
		MainActivity.deepLinkSearchKey = AdvancedSearchActivity.search_keyword = "";
	}

	/**
	 * Returns the form fields of the most recent request the stub recorded. It assumes at least
	 * one request was received; with an empty list, get(-1) throws.
	 */
	private static Map<String, String> lastForm() {
		return ApiStub.received.get(ApiStub.received.size() - 1).form;
	}

	@Test
	public void anUnknownRegionIsAFailureForEachDao() {
		// The stub does not know this region id, so each DAO below is expected to fail in its own
		// way: a false status, an error text, an empty list or a zero counter.
		PreferenceDao.setRegionID("999");
		TopAndBottomButtonsDao bars = new TopAndBottomButtonsDao();
		assertFalse(bars.getItemsStatus());
		assertEquals("Bir Hata Oluştu!", bars.getItems(false).error);

		BubbleNotification notification = new BubbleNotificationDao().getBubbleNotification();
		// The bubble DAO has no status flag, so failure shows as a counter of "0" and an empty
		// popup message.
		assertEquals("0", notification.NotificationCounter);
		assertEquals("", notification.PopupMessage);

		LeftMenuItemsDao menu = new LeftMenuItemsDao();
		assertFalse(menu.getItemsStatus());
		assertTrue(menu.getItems(false).isEmpty());

		// Three letters pass the length check, so this false comes from the unknown region and not
		// from the refusal tested below.
		assertFalse(new SearchAutoCompleteDao().getItemsStatus("kebap"));
		SearchDao search = new SearchDao();
		assertFalse(search.getItemsStatus("kebap", "", "", false, "20", "1"));
		assertTrue(search.getItems(false).dealsObjectList.isEmpty());
		// The city list reports failure as a single entry carrying the error text, not as an empty
		// list.
		assertEquals("Bir Hata Oluştu!", new ShowCityListDao().getItems(false).get(0).error);
	}

	@Test
	public void anUnknownChannelIsAFailure() {
		NearByDealsDao nearBy = new NearByDealsDao();
		assertFalse(nearBy.getItemsStatus("gece-hayati"));
		TopDealsAndFacets none = nearBy.getItems(false);
		assertTrue(none.dealsObjectList.isEmpty());
		// With no deals, the nearby result still has a nearByDeals object, but its map latitude is
		// left null.
		assertNull(none.nearByDeals.mapLatitude);

		HomeListDao home = new HomeListDao();
		assertFalse(home.getItemsStatus("gece-hayati", "1"));
		assertTrue(home.getItems(false).isEmpty());
	}

	@Test
	public void refusedRequestsAreFailures() {
		// no saved location
		assertFalse(new RegionFromLocation().getItemsStatus());
		// fewer than three letters
		assertFalse(new SearchAutoCompleteDao().getItemsStatus("ke"));
	}

	@Test
	public void aParserThatServedARequestGivesNullWhenTheNextFails() {
		JSONParser parser = new JSONParser();
		// The two URLs differ only by the explicit port 1, on which nothing is expected to answer,
		// so the second request of each pair cannot connect.
		String menu = "https://api.dealsite.example/v1/leftmenuitems/" + PreferenceDao.getRegionID();
		String closed = "https://api.dealsite.example:1/v1/leftmenuitems/" + PreferenceDao.getRegionID();
		// Each method is called on the same parser, first with the good URL and then with the
		// closed one. This checks that a failed request returns null rather than the JSON kept
		// from the previous success.
		assertNotNull(parser.getJSONFromUrlWithGET(menu));
		assertNull(parser.getJSONFromUrlWithGET(closed));
		assertNotNull(parser.getJSONFromUrl(menu));
		assertNull(parser.getJSONFromUrl(closed));
		assertNotNull(parser.makeHttpRequest(menu, "POST", new ArrayList<>()));
		assertNull(parser.makeHttpRequest(closed, "POST", new ArrayList<>()));
	}

	@Test
	public void searchDaoSendsASearchAMapAndADeepLinkKey() {
		SearchDao search = new SearchDao();
		assertTrue(search.getItemsStatus("yemek", "pricerange~0-50", "price-asc", false, "20", "1"));
		// Map.of equality ignores order, so this checks exactly which keys are sent: q for the
		// query, p for the page, ps for the page size, f for filters and s for the sort.
		assertEquals(Map.of("q", "yemek", "p", "1", "ps", "20", "f", "pricerange~0-50", "s", "price-asc"), lastForm());
		TopDealsAndFacets found = search.getItems(true);
		assertEquals("2", found.foundCount);
		assertEquals("Şişli Burger ve İçecek", found.dealsObjectList.get(0).title);

		// With the map flag true, page, size and sort are left out and v=m is added. An empty
		// filter is still sent as f.
		assertTrue(search.getItemsStatus("yemek", "", "", true, "", ""));
		assertEquals(Map.of("q", "yemek", "v", "m", "f", ""), lastForm());

		MainActivity.deepLinkSearchKey = "locationtree-kadikoy";
		// Once the deep-link key is set, it replaces the whole form, even though page and size are
		// passed here.
		assertTrue(search.getItemsStatus("", "", "", false, "20", "1"));
		assertEquals(Map.of("dp", "locationtree-kadikoy"), lastForm());
		// The keyword of a deep-link search comes from the response, here a place name.
		assertEquals("Kadıköy", search.getItems(true).search_keyword);
	}
}
