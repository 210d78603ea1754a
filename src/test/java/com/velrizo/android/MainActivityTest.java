package com.velrizo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsTheDefaultRegionsChannelsAndDeals() throws Exception {
		MainActivity activity = Device.startMain(new Intent(Intent.ACTION_MAIN));
		Device.idleUntil(() -> Device.dealsShown(activity));

		List<String> bars = Device.texts(activity.findViewById(R.id.lytTopBar));
		assertTrue(bars.toString(), bars.containsAll(List.of("İstanbul", "Tüm Türkiye")));
		assertTrue(Device.texts(activity.findViewById(R.id.scrollSecondChannel)).containsAll(List.of("Yemek", "Güzellik")));
		assertTrue(Device.texts(activity.findViewById(R.id.pager)).contains("Kadıköy'de Adana Kebap Menüsü"));
		assertEquals(View.GONE, activity.findViewById(R.id.imgSplash).getVisibility());
		ListView drawerList = activity.findViewById(R.id.lstDrawerNavigation);
		assertEquals(1, drawerList.getHeaderViewsCount());
		assertTrue(activity.findViewById(R.id.pager) instanceof ViewPager);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnMap).getVisibility());
	}
}
