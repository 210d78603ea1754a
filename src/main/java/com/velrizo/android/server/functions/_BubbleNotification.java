/*
 * Names the app notification endpoint path and the keys for a popup's message, URL, counter and
 * region.
 */
package com.velrizo.android.server.functions;

public class _BubbleNotification {
    public static final String FUNCTION_NAME = "appnotification/";
    public static final String POPUP_MESSAGE = "PopupMessage";
    public static final String POPUP_URL = "PopupUrl";
    public static final String NOTIFICATION_COUNTER = "NotificationCounter";
    public static final String REGION_ID = "RegionID";
}
