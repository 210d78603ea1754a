/*
 * Serializable holder of a notification counter, popup message and popup URL, all Strings;
 * toString joins the three into one labelled line.
 */
package com.velrizo.android.model;

import java.io.Serializable;

public class BubbleNotification implements Serializable {

	private static final long serialVersionUID = 1L;
	public String NotificationCounter;
	public String PopupMessage;
	public String PopupUrl;

	@Override
	public String toString() {
		return "NotificationCounter : " + NotificationCounter
				+ " - PopupMessage : " + PopupMessage + " - PopupUrl : "
				+ PopupUrl;
	}

}
