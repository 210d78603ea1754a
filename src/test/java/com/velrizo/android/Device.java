package com.velrizo.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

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
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			System.out.println("opened: " + started + " " + started.getExtras());
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screen.png");
	}

	/** Starts the API stub (once per JVM) and the PicassoProvider, which Robolectric does not create. */
	public static void boot() throws Exception {
		ApiStub.start();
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
		fix.setTime(System.currentTimeMillis());
		shadowOf(application.getSystemService(LocationManager.class)).simulateLocation(fix);
	}

	/**
	 * Starts MainActivity with the intent and sends the connectivity broadcast that a device sends
	 * sticky; the services it asks for are started too.
	 */
	public static MainActivity startMain(Intent intent) throws Exception {
		boot();
		Application application = RuntimeEnvironment.getApplication();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Intent service = shadowOf(application).getNextStartedService();
		if (service != null)
			Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
		idleFor(300);
		application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		return activity;
	}

	public static boolean channelsLoaded(MainActivity activity) {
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
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
			idleFor(100);
		if (!condition.getAsBoolean())
			throw new AssertionError("the screen did not load");
	}

	public static void idleFor(long millis) throws InterruptedException {
		for (long waited = 0; waited < millis; waited += 50) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	/** The texts of the text views (buttons included) on screen under root, in order. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		if (!root.getGlobalVisibleRect(new Rect()))
			return texts;
		if (root instanceof TextView && ((TextView) root).getText().length() > 0)
			texts.add(((TextView) root).getText().toString());
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
		return texts;
	}
}
