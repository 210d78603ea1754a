/*
 * Checks two app rules under Robolectric. The first is that voteApp counts calls in the
 * store_vote_count preference, shows the rating dialog on the fifth, resets after that dialog's
 * negative button and does nothing once the count is 5. The second is that an
 * EndlessScrollListener asks once for each next page.
 */
package com.velrizo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.velrizo.android.Impl.EndlessScrollListener;
import com.velrizo.android.util.PreferenceDao;
import com.velrizo.android.util.UIFunctions;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

	@Test
	public void theStoreRatingIsAskedOnTheFifthStartUntilRated() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Four calls raise the stored count, kept as a string, from "1" to "4" without showing any
		// dialog.
		for (String count : new String[] { "1", "2", "3", "4" }) {
			UIFunctions.voteApp(activity);
			assertEquals(count, PreferenceDao.getValue("store_vote_count"));
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		UIFunctions.voteApp(activity);
		AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button is expected to reset the count to "0". idleMainLooper runs any work
		// the click posted before the count is read.
		rating.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("0", PreferenceDao.getValue("store_vote_count"));
		UIFunctions.voteApp(activity);
		assertEquals("1", PreferenceDao.getValue("store_vote_count"));

		// With the count at 5, a call must leave it at 5, show no new dialog (the latest is still
		// the earlier one) and start no activity.
		PreferenceDao.setValue("store_vote_count", "5");
		UIFunctions.voteApp(activity);
		assertEquals("5", PreferenceDao.getValue("store_vote_count"));
		assertEquals(rating, ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void theEndlessListAsksForEachPageOnceTheListHasGrown() {
		List<Integer> pages = new ArrayList<>();
		EndlessScrollListener listener = new EndlessScrollListener() {
			@Override
			public void onLoadMore(int page) {
				pages.add(page);
			}
		};
		// The arguments are view, first visible item, visible count and total. An empty list and a
		// first page of 20 with items 0 to 9 visible ask for nothing.
		listener.onScroll(null, 0, 0, 0);
		listener.onScroll(null, 0, 10, 20);
		assertEquals(List.of(), pages);
		// Items 6 to 15 of 20 ask for page 2, and the repeat at 9 adds nothing while the total
		// stays 20.
		listener.onScroll(null, 6, 10, 20);
		listener.onScroll(null, 9, 10, 20);
		assertEquals(List.of(2), pages);
		// Once the total grows to 40, reaching items 26 to 35 asks for page 3.
		listener.onScroll(null, 9, 10, 40);
		listener.onScroll(null, 26, 10, 40);
		assertEquals(List.of(2, 3), pages);

		// a list emptied for a new search starts again from page 1
		listener.onScroll(null, 0, 0, 0);
		listener.onScroll(null, 6, 10, 20);
		assertEquals(List.of(2, 3, 2), pages);
	}
}
