/*
 * Stores and reads app settings in the default SharedPreferences of the application context. Fixed
 * keys hold the session token, region ID and name, push token, unique device ID and last location;
 * generic setters and getters cover other keys. Each method fetches the preferences again, writes
 * with a synchronous commit, and on any exception only prints the stack trace. String getters
 * return "" for an absent key and null only when an exception occurs before the read finishes;
 * getValueInt returns 0. Location is written as two strings and read back as a map of strings.
 */
package com.velrizo.android.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velrizo.android.MyApplication;
import com.velrizo.android.model.MyLocation;

import java.util.HashMap;

public class PreferenceDao {
    /**
     * commit() blocks until the write is stored, so calling this on the UI thread waits on
     * storage. SharedPreferences treats a null value as removing the key.
     */
    public static void setValue(String key, String value) {
        try {
            SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
            SharedPreferences.Editor editor = customSharedPreference.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Ints share the key space with strings. Writing an int under a key that is later read through
     * getValue makes getString throw ClassCastException; the exception is caught and null is
     * returned.
     */
    public static void setValue(String key, int value) {
        try {
            SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
            SharedPreferences.Editor editor = customSharedPreference.edit();
            editor.putInt(key, value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when key was never set, so callers can compare with "" rather than null. Returns
     * null only when the read throws, for example when an int is stored under key.
     */
    public static String getValue(String key) {
        String value = null;
        try {
            SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
            SharedPreferences.Editor editor = customSharedPreference.edit();
            value = customSharedPreference.getString(key, "");
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    
    /**
     * Returns 0 both for an absent key and for a stored 0, so the two cases look the same. A
     * string stored under key makes getInt throw, and the result stays 0.
     */
    public static int getValueInt(String key) {
    	int value = 0;
    	try {
    		SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
    		SharedPreferences.Editor editor = customSharedPreference.edit();
    		value = customSharedPreference.getInt(key, 0);
    		editor.commit();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return value;
    }
    
    /**
     * Uses the fixed key "token", which setValue/getValue would also reach if given that same key.
     */
    public static void setToken(String token) {
    	try {
            SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
            SharedPreferences.Editor editor = customSharedPreference.edit();
            editor.putString("token", token);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns "" until setToken has run, and null only on an exception.
     */
    public static String getToken() {
        String token = null;
        try {
            SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
            SharedPreferences.Editor editor = customSharedPreference.edit();
            token = customSharedPreference.getString("token", "");
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    /**
     * The region ID is kept as text. Passing null removes the entry, after which getRegionID
     * returns "".
     */
    public static void setRegionID(String RegionID) {
        try {
            SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
            SharedPreferences.Editor editor = customSharedPreference.edit();
            editor.putString("RegionID", RegionID);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the key "RegionID", the same text as the REGION_ID constants in _BubbleNotification
     * and _Channels.
     */
    public static String getRegionID() {
        String regionID = null;
        try {
            SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
            SharedPreferences.Editor editor = customSharedPreference.edit();
            regionID = customSharedPreference.getString("RegionID", "");
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return regionID;
    }

    /**
     * The ID goes under the key "PushToken"; getDeviceID reads that same key.
     */
    public static void setDeviceID(String deviceID) {
        try {
            SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
            SharedPreferences.Editor editor = customSharedPreference.edit();
            editor.putString("PushToken", deviceID);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" until setDeviceID has stored a value under "PushToken".
     */
    public static String getDeviceID() {
        String deviceID = null;
        try {
            SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
            SharedPreferences.Editor editor = customSharedPreference.edit();
            deviceID = customSharedPreference.getString("PushToken", "");
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceID;
    }

    /**
     * After removal, getValue returns "" and getValueInt returns 0 for this key. Removing a key
     * that is absent changes nothing.
     */
    public static void removeValue(String key) {
        try {
            PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit().remove(key).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SharedPreferences has no double setter, so each coordinate is stored as its decimal text;
     * for example 41.0082 becomes "41.0082". A null myLocation throws before either putString
     * runs, so nothing is written.
     */
    public static void setMyLocation(MyLocation myLocation) {
        try {
            SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
            SharedPreferences.Editor editor = customSharedPreference.edit();
            editor.putString("latitude", String.valueOf(myLocation.latitude));
            editor.putString("longitude", String.valueOf(myLocation.longitude));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new map with "latitude" and "longitude" entries holding the stored text, or "" for
     * one never set. If fetching the preferences throws, the map comes back empty. Callers must
     * check for "" before parsing a number.
     */
    public static HashMap<String, String> getMyLocation() {
    	HashMap<String, String> myLocation = new HashMap<String, String>();
        try {
            SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
            SharedPreferences.Editor editor = customSharedPreference.edit();
            String latitude = customSharedPreference.getString("latitude", "");
            String longitude = customSharedPreference.getString("longitude", "");
            myLocation.put("latitude", latitude);
            myLocation.put("longitude", longitude);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myLocation;
    }

    /**
     * The region name is stored under "Region", and getRegionName reads that key.
     */
    public static void setRegionName(String RegionName){
        try {
            SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
            SharedPreferences.Editor editor = customSharedPreference.edit();
            editor.putString("Region", RegionName);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns "" until setRegionName has run, and null only on an exception.
     */
    public static String getRegionName(){
        String RegionName = null;
        try {
            SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
            SharedPreferences.Editor editor = customSharedPreference.edit();
            RegionName = customSharedPreference.getString("Region", "");
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return RegionName;
    }

    /**
     * Stored under "UniqueDeviceid", a separate entry from the "PushToken" value written by
     * setDeviceID.
     */
    public static void setDeviceUniqID(String deviceUniqId){
        try {
            SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
            SharedPreferences.Editor editor = customSharedPreference.edit();
            editor.putString("UniqueDeviceid", deviceUniqId);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" until setDeviceUniqID has stored a value.
     */
    public static String getDeviceUniqID(){
        String deviceUniqId = null;
        try {
            SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
            SharedPreferences.Editor editor = customSharedPreference.edit();
            deviceUniqId = customSharedPreference.getString("UniqueDeviceid", "");
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceUniqId;
    }

}
