/*
 * Fetches the notification counter and popup for the saved region: getItemsStatus makes the
 * request and keeps the payload in a field, and getItems reads that field. The two must be called
 * in that order on one instance, as getBubbleNotification does.
 */
package com.velrizo.android.dao;

import com.velrizo.android.model.BubbleNotification;
import com.velrizo.android.parser.JSONParser;
import com.velrizo.android.server.functions._BubbleNotification;
import com.velrizo.android.util.JsonObjectFunctions;
import com.velrizo.android.util.PreferenceDao;
import com.velrizo.android.util.Print;

import org.json.JSONObject;

/**
 * getItemsStatus downloads the region's notification, and getItems builds the BubbleNotification.
 * On failure the notification has the counter "0" and no popup, so nothing is shown.
 */
public class BubbleNotificationDao {

    private JSONObject jsonObject;
    /**
     * Set only when a response reports code 200; a failed call keeps whatever an earlier call left
     * here.
     */
    private JSONObject payLoadJsonObject;

    private Print print = new Print(false, "BubbleNotificationDao");

    public BubbleNotification getBubbleNotification() {
        return getItems(getItemsStatus());
    }

    public BubbleNotification getItems(boolean eventSuccess) {

        BubbleNotification bubbleNotification = new BubbleNotification();
        // These defaults are returned when eventSuccess is false: counter "0", empty popup text
        // and empty link.
        bubbleNotification.NotificationCounter = "0";
        bubbleNotification.PopupMessage = "";
        bubbleNotification.PopupUrl = "";

        if (eventSuccess) {
            bubbleNotification.NotificationCounter = JsonObjectFunctions.getStringValue(payLoadJsonObject, _BubbleNotification.NOTIFICATION_COUNTER);
            bubbleNotification.PopupMessage = JsonObjectFunctions.getStringValue(payLoadJsonObject, _BubbleNotification.POPUP_MESSAGE);
            bubbleNotification.PopupUrl = JsonObjectFunctions.getStringValue(payLoadJsonObject, _BubbleNotification.POPUP_URL);
        }

        return bubbleNotification;
    }

    /**
     * Returns true only when the request completes and the body's ResponseCode is the string
     * "200"; any exception, including one thrown while logging the result, yields false.
     */
    public boolean getItemsStatus() {
        boolean success = false;

        try
        {
            //CREATE JSONPARSER CLASS.
            JSONParser jsonParser = new JSONParser();

            //REQUEST RESULT.
            String url = "https://api.dealsite.example/v1/" + _BubbleNotification.FUNCTION_NAME + PreferenceDao.getRegionID();
            print.log("request : " + url);

            // The region ID is appended straight after the function name, with no separator added
            // here.
            jsonObject = jsonParser.getJSONFromUrl(url);

            print.log("result : " + jsonObject.toString());

            //CHECK RESPONSE CODE FOR SUCCESS.
            if (JsonObjectFunctions.getStringValue(jsonObject, "ResponseCode").equals("200"))
            {
                //SET VARIABLES.
                payLoadJsonObject = JsonObjectFunctions.getJsonObjectFromObject(jsonObject, "Payload");

                //STATUS : SUCCESS
                success = true;
            }

        } catch(Exception e) {
            e.printStackTrace();
            //STATUS : TECHNICAL PROBLEM.
            success = false;
        }

        return success;
    }
}
