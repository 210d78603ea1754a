package com.velrizo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startBuildsTheMainScreen() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();

		assertNotNull(activity.findViewById(R.id.lytFirstChannelButtons));
		assertNotNull(activity.findViewById(R.id.lytSecondChannelButtons));
		ListView drawerList = activity.findViewById(R.id.lstDrawerNavigation);
		assertEquals(1, drawerList.getHeaderViewsCount());
		assertTrue(activity.findViewById(R.id.pager) instanceof ViewPager);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnMap).getVisibility());
	}
}
