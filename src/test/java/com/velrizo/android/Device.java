package com.velrizo.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.velrizo.android.stub.ApiStub;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The device the app runs on: starts the API stub, starts the app as a device does, waits for its
 * screens and reads them. Tests use its helpers; the start command runs start() with the system
 * properties device.uri (a deep link) and device.location ("lat,lon").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {

	@Test
	public void start() throws Exception {
		String uri = System.getProperty("device.uri", "");
		String location = System.getProperty("device.location", "");
		// The value must hold a comma; "41.0" alone throws ArrayIndexOutOfBoundsException.
		if (!location.isEmpty())
			allowLocation(Double.parseDouble(location.split(",")[0]), Double.parseDouble(location.split(",")[1]));
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (!uri.isEmpty())
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		MainActivity activity = startMain(intent);
		idleUntil(() -> channelsLoaded(activity) && dealsShown(activity));
		for (String text : texts(activity.getWindow().getDecorView()))
			System.out.println("screen: " + text);
		Intent started;
		// Drains every started activity, so each is printed once.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			System.out.println("opened: " + started + " " + started.getExtras());
		View screen = activity.getWindow().getDecorView();
		// The decor view must be laid out by now; a width or height of 0 makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screen.png");
	}

	/**
	 * Starts the API stub (once per JVM) and the PicassoProvider, which Robolectric does not create,
	 * and gives the device its id.
	 */
	public static void boot() throws Exception {
		ApiStub.start();
		// A fixed ANDROID_ID, so every run sees the same device id.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5d1c9e7a0b3f4e21");
		// Picasso's provider authority is the application id followed by its own package name.
		Robolectric.setupContentProvider(PicassoProvider.class, "com.velrizo.android.com.squareup.picasso");
	}

	/** The user allows location and the device is at (latitude, longitude). */
	public static void allowLocation(double latitude, double longitude) {
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// A fix time of now, so the fix does not carry time 0.
		fix.setTime(System.currentTimeMillis());
		shadowOf(application.getSystemService(LocationManager.class)).simulateLocation(fix);
	}

	/**
	 * Starts MainActivity with the intent, after the connectivity broadcast that a device sends
	 * sticky; the services it asks for are started too.
	 */
	public static MainActivity startMain(Intent intent) throws Exception {
		boot();
		Application application = RuntimeEnvironment.getApplication();
		// Sticky, so a receiver the activity registers during setup gets it at once.
		application.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MainActivity activity = main.get();
		screen = activity;
		// Only the first started service is run, built as LocationService; startCommand gets flags
		// 0 and start id 1.
		Intent service = shadowOf(application).getNextStartedService();
		if (service != null)
			Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
		return activity;
	}

	/** The last MainActivity that startMain started, which the system may recreate. */
	public static ActivityController<MainActivity> main;

	public static boolean channelsLoaded(MainActivity activity) {
		// The top bar gets its buttons only once the channels have loaded.
		return ((ViewGroup) activity.findViewById(R.id.lytFirstChannelButtons)).getChildCount() > 0;
	}

	/** The shown page of the pager lists its deals. */
	public static boolean dealsShown(MainActivity activity) {
		for (String text : texts(activity.findViewById(R.id.pager)))
			if (text.endsWith(" TL"))
				return true;
		return false;
	}

	/** Runs the main looper, with its clock, while the app's threads work, until the condition holds. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// At most 300 rounds of 100 ms, about 30 s of looper time.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
			idleFor(100);
		// Checked once more, so a condition that turned true in the last round still passes.
		if (!condition.getAsBoolean())
			throw new AssertionError("the screen did not load");
	}

	/** The activity on screen, whose scrolling views move on with each frame. */
	public static Activity screen;

	public static void idleFor(long millis) throws InterruptedException {
		// Steps of 50 ms, so a length that is not a multiple of 50 rounds up: 120 ms runs three
		// steps, 150 ms.
		for (long waited = 0; waited < millis; waited += 50) {
			// The real sleep gives the app's threads time while the looper clock moves by the same
			// 50 ms.
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (screen != null)
				frame(screen.getWindow().getDecorView());
		}
	}

	/** What a drawn frame does for scrolling views (Robolectric draws none). */
	private static void frame(View view) {
		// computeScroll lets running scrollers advance, as a drawn frame would.
		view.computeScroll();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				frame(((ViewGroup) view).getChildAt(i));
	}

	/** Connects or disconnects the mobile network; the activities hear it from the broadcast. */
	public static void setConnected(boolean connected) {
		Application application = RuntimeEnvironment.getApplication();
		// The detailed state and the state are kept in agreement.
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		shadowOf(application.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_MOBILE, 0, true, state));
		application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broadcast is delivered on the main looper, so it is handled before this returns.
		ShadowLooper.idleMainLooper();
	}

	/** The user's finger swipes the pager to its next page. */
	public static void swipeLeft(View pager) throws InterruptedException {
		long now = SystemClock.uptimeMillis();
		int width = pager.getWidth();
		// The finger moves from 90% to 10% of the width in eight moves of 10%, 20 ms apart; on
		// 1080 px, from 972 to 108.
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width * 0.9f, 50, 0));
		for (int step = 1; step <= 8; step++)
			pager.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, width * (0.9f - step * 0.1f), 50, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, width * 0.1f, 50, 0));
		// Time for the pager to settle on the new page.
		idleFor(500);
	}

	/** The next activity the app started, or null; the permission prompt is passed over. */
	public static Intent nextStarted() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A permission request has no component and an action ending in REQUEST_PERMISSIONS; the
		// recursion also passes over several in a row.
		if (intent != null && intent.getComponent() == null && intent.getAction().endsWith("REQUEST_PERMISSIONS"))
			return nextStarted();
		return intent;
	}

	/** The list (or expandable list) on screen under root. */
	public static AbsListView shownList(View root) {
		// Views off screen, and everything under them, are skipped, so a pager's off-screen
		// neighbour pages are never returned.
		if (!root.getGlobalVisibleRect(new Rect()))
			return null;
		if (root instanceof AbsListView)
			return (AbsListView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				// Depth first; the first list found wins.
				AbsListView list = shownList(((ViewGroup) root).getChildAt(i));
				if (list != null)
					return list;
			}
		return null;
	}

	/** The texts of the text views (buttons included) on screen under root, in order. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		// A view off screen contributes nothing, and neither do its children.
		if (!root.getGlobalVisibleRect(new Rect()))
			return texts;
		// Empty texts are left out, and a parent's text comes before its children's.
		if (root instanceof TextView && ((TextView) root).getText().length() > 0)
			texts.add(((TextView) root).getText().toString());
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
		return texts;
	}
}
