/*
 * Stand-in for the Facebook SDK 3 Session. Nobody is signed in here: openActiveSession hands back
 * a session that is not opened, unless a test has opened one with open(token, expiry) and made it
 * the active session.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.Date;
import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;
	private String accessToken = "";
	private Date expirationDate;

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
			StatusCallback callback) {
		if (activeSession == null)
			activeSession = new Session();
		callback.call(activeSession, activeSession.isOpened() ? SessionState.OPENED : SessionState.CLOSED, null);
		return activeSession;
	}

	public void open(String accessToken, Date expirationDate) {
		this.accessToken = accessToken;
		this.expirationDate = expirationDate;
	}

	public boolean isOpened() {
		return expirationDate != null;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	/**
	 * Always false, while the SDK returns true when it handles the login result.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
