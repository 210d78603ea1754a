/*
 * Shows the web page passed in the "deallink" extra and lets that page drive the app's login
 * state. For links starting with SITE, the first load carries session and device headers, and the
 * page gets a JavaScript bridge named "Android" to store or clear the token, close the screen, or
 * start a Facebook login whose token returns through the page's facebookConnectReturn function.
 * Web links leaving SITE go to an outside browser. A connectivity receiver, registered in onCreate
 * and removed in onDestroy, shows a blocking dialog while offline, and back walks page history
 * before closing.
 */
package com.velrizo.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.velrizo.android.util.PreferenceDao;
import com.velrizo.android.util.Print;
import com.velrizo.android.util.SystemFunctions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
	private ImageView btnLoginRegisterClose, btnLoginRegisterBack;
	private WebView loginRegisterWeb;
	private SharedPreferences mPrefs;
	private Dialog noConnDialog;
	private ProgressBar loading_progress_login;
	private Map<String, String> webViewHeader;
	private Print print = new Print(true, "WebViewActivity");
	/**
	 * Last Facebook token and formatted expiry; onActivityResult sends them to the page again, and
	 * before any login completes both are null, which string concatenation turns into the text
	 * "null".
	 */
	private String accessTokenFB;
	private String accessExpiresFB;
	private RelativeLayout lytMapTop;
	// The app's own web site: only its pages get the session headers and the page interface.
	private static final String SITE = "https://m.deals.example/";

	/**
	 * Treats the device as offline only when Wi-Fi and mobile are both down; a null mobile entry,
	 * as on devices without a mobile radio, counts as down. Coming back online dismisses the
	 * dialog, and any exception is printed and swallowed.
	 */
	private BroadcastReceiver mReceivedConnChange = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mobNetInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (!netInfo.isConnected() && (mobNetInfo == null || !mobNetInfo.isConnected())) {
					showNoInternetConn();
				} else {
					noConnDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(mReceivedConnChange);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press is handled and consumed; repeats from a held key
		// go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			backWebView();
			return true;
		}
		return (super.onKeyDown(keyCode, event));
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_and_register);
		try {
			lytMapTop = (RelativeLayout) findViewById(R.id.lytMapTop);

			// Both flags are one-shot: each is reset to "false" as soon as it is seen, so the top
			// bar is hidden for this launch only.
			if (PreferenceDao.getValue("openFirst").equals("true")) {
				PreferenceDao.setValue("openFirst", "false");
				lytMapTop.setVisibility(View.GONE);
			}
			if (PreferenceDao.getValue("full_page").equals("true")) {
				PreferenceDao.setValue("full_page", "false");
				lytMapTop.setVisibility(View.GONE);
			}
			// Created before the receiver is registered so the receiver can show or dismiss it
			// from its first broadcast.
			noConnDialog = new Dialog(WebViewActivity.this,
					android.R.style.Theme_Translucent_NoTitleBar);
			loading_progress_login = (ProgressBar) findViewById(R.id.loading_progress_login);
			IntentFilter intentFilter = new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(mReceivedConnChange, intentFilter);
			btnLoginRegisterClose = (ImageView) findViewById(R.id.btnLoginRegisterClose);
			btnLoginRegisterClose.setOnClickListener(this);
			btnLoginRegisterBack = (ImageView) findViewById(R.id.btnLoginRegisterBack);
			btnLoginRegisterBack.setOnClickListener(this);
			// A missing extras bundle or link throws here, and the outer catch leaves the screen
			// without a page.
			String link = this.getIntent().getExtras().getString("deallink");
			print.log("load url : " + link);
			// Numeric preferences are turned into header strings, e.g. a stored width of 1080
			// becomes "1080".
			Map<String, String> headers = new HashMap<>();
			headers.put("X-VELRIZO-KEY",
					"YOUR_VELRIZO_API_KEY");
			headers.put("Authorization",
					"VelrizoLogin auth=" + PreferenceDao.getToken());
			headers.put("DeviceType", "2");
			headers.put("PushToken", PreferenceDao.getDeviceID());
			headers.put("Lat", PreferenceDao.getValue("latitude"));
			headers.put("Long", PreferenceDao.getValue("longitude"));
			headers.put("UniqueDeviceid", PreferenceDao.getDeviceUniqID());
			headers.put("Accept", "application/json");
			headers.put("screenWidth",
					String.valueOf(PreferenceDao.getValueInt("screenWidth")));
			headers.put("DeviceHeight",
					String.valueOf(PreferenceDao.getValueInt("DeviceHeight")));
			headers.put("OSVersion", Build.VERSION.RELEASE);
			headers.put("Carrier", SystemFunctions.getCarrierName());
			headers.put("DeviceName", Build.MANUFACTURER);
			headers.put("DeviceModel", Build.MODEL);
			headers.put("AppVersion", SystemFunctions.getVersionName());
			headers.put("Advertisingidentifier",
					PreferenceDao.getValue("Advertisingidentifier"));

			loginRegisterWeb = (WebView) findViewById(R.id.webLoginRegister);
			// The bridge is added only when the starting link begins with SITE; another host, or
			// the same host over http, gets no bridge.
			if (link.startsWith(SITE))
				loginRegisterWeb.addJavascriptInterface(
						new WebViewInterface(this), "Android");
			loginRegisterWeb.setWebViewClient(new WebViewClient() {
				// Web links off the app's site open in the browser, so the page interface stays
				// with the site's pages.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.startsWith("http") && !url.startsWith(SITE)) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						return true;
					}
					return false;
				}

				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					// The page stays hidden behind the spinner until onPageFinished shows it
					// again.
					loginRegisterWeb.setVisibility(View.GONE);
					loading_progress_login.setVisibility(View.VISIBLE);	
				};

				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					loginRegisterWeb.setVisibility(View.VISIBLE);
					loading_progress_login.setVisibility(View.GONE);	
				};
			});
			loginRegisterWeb.getSettings().setJavaScriptEnabled(true);
			print.log("header params : " + headers.keySet());
			// Headers go only with this first request and only for SITE links; pages the WebView
			// loads afterwards do not carry them.
			loginRegisterWeb.loadUrl(link, link.startsWith(SITE) ? headers : new HashMap<String, String>());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			if (v == btnLoginRegisterClose) {
				finish();
			} else if (v == btnLoginRegisterBack) {
				backWebView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog cannot be cancelled by back or an outside touch, so it stays until the receiver
	 * dismisses it. Each call inflates the layout again and adds its image to the same dialog.
	 */
	public void showNoInternetConn() {
		ImageView imgNoConn;
		LayoutInflater mInflater;
		View root;
		try {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			root = mInflater.inflate(R.layout.no_conn_image, null);
			imgNoConn = (ImageView) root.findViewById(R.id.imgNoConn);
			noConnDialog.setCancelable(false);
			noConnDialog.setCanceledOnTouchOutside(false);
			noConnDialog.addContentView(imgNoConn,
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT));
			noConnDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void backWebView() {
		// Closes the screen only when the WebView has no earlier page to return to.
		if (loginRegisterWeb.canGoBack()) {
			loginRegisterWeb.goBack();
		} else {
			finish();
		}
	}
	
	// Opens a Facebook session and hands the access token back to the page
	// through the facebookConnectReturn javascript function.
	public void loginToFacebook(String accessAuthority) {
		// The access string becomes a one-element permission list; once the session is open, a
		// request for the current user must return one before the token is used.
		Session.openActiveSession(this, true, Arrays.asList(accessAuthority), new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state,
					Exception exception) {
				if (session.isOpened()) {
					Request.newMeRequest(session, new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user,
								Response response) {
							if (user != null) {
								accessTokenFB = session.getAccessToken();
								// Date counts years from 1900 and months from 0, hence the +1900
								// and +1; with Locale.US every field except the year is
								// zero-padded to two digits.
								int dayVal = session.getExpirationDate().getDate();
								int month = session.getExpirationDate().getMonth() + 1;
								int year = (session.getExpirationDate().getYear() + 1900);
								int hour = session.getExpirationDate().getHours();
								int minute = session.getExpirationDate().getMinutes();
								int second = session.getExpirationDate().getSeconds();
								accessExpiresFB = String.format(Locale.US, "%d-%02d-%02d %02d:%02d:%02d",
										year, month, dayVal, hour, minute, second);
								print.log("accessExpiresFB : "+ accessExpiresFB);
								// An empty token is only logged, and a null user skips the whole
								// block, so the page hears nothing in either case.
								if (!accessTokenFB.isEmpty()) {
									loginRegisterWeb.loadUrl("javascript:facebookConnectReturn('"
											+ accessTokenFB + "','"+accessExpiresFB+"');");
								}else{
									print.log("loginToFaceBook() - cancel");
								}
							}
						}
						 }).executeAsync();
					}
				}
			 });
	}

				@Override
				public void onActivityResult(int requestCode, int resultCode, Intent data) {
					try {
						super.onActivityResult(requestCode, resultCode, data);
						print.log("facebook - resultCode : "+ resultCode);
						// Result code 0 is Activity.RESULT_CANCELED; the page then gets whatever
						// token and expiry are stored.
						if(resultCode == 0){
							loginRegisterWeb.loadUrl("javascript:facebookConnectReturn('"
									+ accessTokenFB + "','"+accessExpiresFB+"');");
						}
						// Passes the result to the active Facebook session so it can finish
						// opening and fire the callback in loginToFacebook; with no active session
						// this throws and is caught.
						Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}

	public class WebViewInterface {
		Activity mActivity;

		WebViewInterface(Activity activity) {
			mActivity = activity;
		}

		@JavascriptInterface
		public void close() {
			mActivity.finish();
		}

		@JavascriptInterface
		public void setToken(String token) {
			PreferenceDao.setToken(token);
		}

		@JavascriptInterface
		public void unSetToken() {
			// Logging out stores an empty token rather than removing the preference.
			PreferenceDao.setToken("");
		}

		@JavascriptInterface
		public void setTokenAndClose(String token) {
			PreferenceDao.setToken(token);
			mActivity.finish();
		}

		@JavascriptInterface
		public void facebookConnect(String accessAuthority) {
			loginToFacebook(accessAuthority);
		}

		@JavascriptInterface
		public void unsetTokenAndClose() {
			PreferenceDao.setToken("");
			// CookieSyncManager must exist before CookieManager is used on older Android releases;
			// all WebView cookies are then removed before the screen closes.
			CookieSyncManager.createInstance(mActivity);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			mActivity.finish();
		}
	}
}
