/*
 * Wraps org.json getters so that a missing key, a wrong type, an out-of-range index or a null
 * container yields a default instead of an exception. The defaults are "", 0, a new empty
 * JSONArray or a new empty JSONObject. Lookups can be chained:
 * getStringValue(getObjectFromArray(arr, 5), "title") on a three-element array falls through an
 * empty object and returns "".
 */
package com.velrizo.android.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonObjectFunctions {
    public static String getStringValue(JSONObject jsonObject, String key) {
        String value = "";
        try {
            // getString turns non-string values into text, so a stored number 5 comes back as "5".
            value = jsonObject.getString(key);
        } catch (Exception ex) {
        }
        return value;
    }

    public static String getStringValue(JSONArray jsonArray, int key) {
        String value = "";
        try {
            value = jsonArray.getString(key);
        } catch (Exception ex) {
        }
        return value;
    }

    public static int getIntegerValue(JSONObject jsonObject, String key) {
        int value = 0;
        try {
            // getInt also accepts numeric text and truncates fractions, so "12" or 12.7 both give
            // 12. Non-numeric text falls back to 0.
            value = jsonObject.getInt(key);
        } catch (Exception ex) {
        }
        return value;
    }

    public static JSONArray getArrayFromObject(JSONObject jsonObject, String key) {
        JSONArray array = new JSONArray();
        try {
            array = jsonObject.getJSONArray(key);
        } catch (Exception ex) {
        }
        return array;
    }
    
    public static JSONObject getObjectFromArray (JSONArray jsonArray, int key) {
    	JSONObject object = new JSONObject();
        try {
        	object = jsonArray.getJSONObject(key);
        } catch (Exception ex) {
        }
        return object;
    }
    
    public static JSONObject getJsonObjectFromObject(JSONObject jsonObject, String key) {
    	JSONObject object = new JSONObject();
        try {
        	object = jsonObject.getJSONObject(key);
        } catch (Exception ex) {
        }
        return object;
    }
}
