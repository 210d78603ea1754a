/*
 * Drives WebViewActivity under Robolectric and reads what it did through its ShadowWebView. open()
 * stores a token and a latitude, then starts the activity with a deallink extra. The tests check
 * that the link loads with the Authorization and Lat headers, and how the back key, back button
 * and close button behave. They also check that only the app's site gets the headers and the
 * JavaScript interface named Android, that this interface stores or clears the token, answers a
 * Facebook sign-in and closes the page, and that a lost connection shows a dialog.
 */
package com.velrizo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.Session;
import com.velrizo.android.util.PreferenceDao;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebViewActivityTest {

	/**
	 * A link on the app's own site, loaded by open() without an argument.
	 */
	private static final String LINK = "https://m.deals.example/firsat/kadikoy-kebap";

	private WebViewActivity open() {
		return open(LINK);
	}

	/**
	 * Each call stores token t0k3n and latitude 41.0 first, and the header assertions below trace
	 * back to those values.
	 */
	private WebViewActivity open(String link) {
		PreferenceDao.setToken("t0k3n");
		PreferenceDao.setValue("latitude", "41.0");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("deallink", link);
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	private static ShadowWebView web(WebViewActivity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webLoginRegister));
	}

	@Test
	public void loadsTheLinkWithTheAppsHeadersAndGoesBackOrCloses() {
		WebViewActivity activity = open();
		assertEquals(LINK, web(activity).getLastLoadedUrl());
		// The Authorization header is the stored token after the prefix "VelrizoLogin auth=", and
		// Lat is the stored latitude as given.
		assertEquals("VelrizoLogin auth=t0k3n", web(activity).getLastAdditionalHttpHeaders().get("Authorization"));
		assertEquals("41.0", web(activity).getLastAdditionalHttpHeaders().get("Lat"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lytMapTop).getVisibility());

		// While the page has history, the back key must go back in it and keep the activity.
		// Without history, the back button finishes the activity.
		web(activity).setCanGoBack(true);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, web(activity).getGoBackInvocations());
		assertFalse(activity.isFinishing());

		web(activity).setCanGoBack(false);
		activity.findViewById(R.id.btnLoginRegisterBack).performClick();
		assertTrue(activity.isFinishing());

		WebViewActivity other = open();
		other.findViewById(R.id.btnLoginRegisterClose).performClick();
		assertTrue(other.isFinishing());
	}

	@Test
	public void onlyTheAppsSiteGetsTheSessionAndThePageInterface() {
		WebViewActivity activity = open();
		WebViewClient client = web(activity).getWebViewClient();
		WebView view = activity.findViewById(R.id.webLoginRegister);
		// false lets the WebView load a page of the app's own site itself. true means the activity
		// took the link, here by starting an ACTION_VIEW intent for the browser.
		assertFalse(client.shouldOverrideUrlLoading(view, "https://m.deals.example/giris"));
		// a link to another site opens in the browser
		assertTrue(client.shouldOverrideUrlLoading(view, "https://other.example/"));
		Intent browser = Device.nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://other.example/", browser.getDataString());

		// A link to another site still loads, but without the Authorization header or the Android
		// interface.
		WebViewActivity other = open("https://other.example/page");
		assertEquals("https://other.example/page", web(other).getLastLoadedUrl());
		assertNull(web(other).getLastAdditionalHttpHeaders().get("Authorization"));
		assertNull(web(other).getJavascriptInterface("Android"));
	}

	@Test
	public void thePagesInterfaceKeepsTheTokenAndSignsIn() {
		WebViewActivity activity = open();
		WebViewActivity.WebViewInterface page = (WebViewActivity.WebViewInterface) web(activity).getJavascriptInterface("Android");

		// setToken and unSetToken write straight to the stored token, and unSetToken leaves it
		// empty.
		page.setToken("abc");
		assertEquals("abc", PreferenceDao.getToken());
		page.unSetToken();
		assertEquals("", PreferenceDao.getToken());

		// nobody is signed in: the page gets no answer
		page.facebookConnect("email");
		ShadowLooper.idleMainLooper();
		// The last loaded URL is still the link, so no facebookConnectReturn call was made.
		assertEquals(LINK, web(activity).getLastLoadedUrl());

		Session session = new Session();
		// Date's constructor counts years from 1900 and months from 0. The answer must carry the
		// session token and this expiry in the form yyyy-MM-dd HH:mm:ss.
		session.open("fbtoken", new Date(2027 - 1900, 0, 5, 10, 20, 30));
		Session.setActiveSession(session);
		page.facebookConnect("email");
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:facebookConnectReturn('fbtoken','2027-01-05 10:20:30');", web(activity).getLastLoadedUrl());
		// The active session is static, so it is cleared so that later tests start signed out.
		Session.setActiveSession(null);

		// setTokenAndClose, unsetTokenAndClose and close each finish the activity. The first two
		// also set or clear the token.
		page.setTokenAndClose("xyz");
		assertEquals("xyz", PreferenceDao.getToken());
		assertTrue(activity.isFinishing());

		WebViewActivity other = open();
		((WebViewActivity.WebViewInterface) web(other).getJavascriptInterface("Android")).unsetTokenAndClose();
		assertEquals("", PreferenceDao.getToken());
		assertTrue(other.isFinishing());
		WebViewActivity third = open();
		((WebViewActivity.WebViewInterface) web(third).getJavascriptInterface("Android")).close();
		assertTrue(third.isFinishing());
	}

	@Test
	public void losingTheConnectionShowsTheDialogAndGettingItBackClosesIt() {
		WebViewActivity activity = open();
		// Losing the connection must show the latest dialog, and getting it back must leave that
		// dialog hidden.
		Device.setConnected(false);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Device.setConnected(true);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
