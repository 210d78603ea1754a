/*
 * Sends HTTP requests through Apache's DefaultHttpClient and turns each response body into an
 * org.json JSONObject. Every request method runs three steps in order over the shared fields:
 * execute the request and keep the entity stream in is, read it line by line into json, then parse
 * json into jObj and return it. Each step catches its own exceptions, so a failure in one makes
 * the next fail quietly and the caller gets null instead of an exception. The device, session and
 * location headers are looked up anew for each request.
 */
package com.velrizo.android.parser;

import android.os.Build;

import com.velrizo.android.util.PreferenceDao;
import com.velrizo.android.util.SystemFunctions;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * is, jObj and json are fields; each call clears them first, so a failed request returns null and
 * not the previous call's JSON object.
 */
public class JSONParser {

	/**
	 * Response body stream set by the request step; if the request fails it stays null, and the
	 * read step's resulting exception is caught.
	 */
	InputStream is = null;
	JSONObject jObj = null;
	/**
	 * Body text built up by the read step and handed to the JSONObject parser.
	 */
	String json = "";

	public JSONParser() {

	}

	/**
	 * Sends a GET with the shared device and session headers and returns the body parsed as JSON,
	 * or null if it fails.
	 */
	public JSONObject getJSONFromUrlWithGET(String url) {
		is = null;
		json = "";
		jObj = null;

		try {
			// A new client is made on every call, so no connection or cookie state carries over
			// between requests.
			DefaultHttpClient httpClient = new DefaultHttpClient();

			HttpGet httpGet = new HttpGet(url);

			httpGet.addHeader("Content-Type", "application/x-www-form-urlencoded");
			httpGet.addHeader("charset", "UTF-8");
			httpGet.addHeader("X-VELRIZO-KEY", "YOUR_API_KEY");
			// The token, push and device ids, stored location and region come from PreferenceDao
			// on every call, so a value saved just before the request is sent with it.
			httpGet.addHeader("Authorization","VelrizoLogin auth=" + PreferenceDao.getToken());
			httpGet.addHeader("DeviceType", "2");
			httpGet.addHeader("PushToken", PreferenceDao.getDeviceID());
			httpGet.addHeader("Lat", PreferenceDao.getValue("latitude"));
			httpGet.addHeader("Long", PreferenceDao.getValue("longitude"));
			httpGet.addHeader("UniqueDeviceid", PreferenceDao.getDeviceUniqID());
			httpGet.addHeader("RegionID", PreferenceDao.getRegionID());
			httpGet.addHeader("Accept", "application/json");
			// Screen sizes are stored as ints and sent as their decimal text, for example 1080 as
			// "1080".
			httpGet.addHeader("screenWidth",String.valueOf(PreferenceDao.getValueInt("screenWidth")));
			httpGet.addHeader("DeviceHeight",String.valueOf(PreferenceDao.getValueInt("DeviceHeight")));
			// OS release, manufacturer and model come from android.os.Build; carrier name and app
			// version come from SystemFunctions.
			httpGet.addHeader("OSVersion", Build.VERSION.RELEASE);
			httpGet.addHeader("Carrier", SystemFunctions.getCarrierName());
			httpGet.addHeader("DeviceName", Build.MANUFACTURER);
			httpGet.addHeader("DeviceModel", Build.MODEL);
			httpGet.addHeader("AppVersion",SystemFunctions.getVersionName());
			httpGet.addHeader("Advertisingidentifier", PreferenceDao.getValue("Advertisingidentifier"));

			// On any failure here is stays null, so the read below fails and null is returned.
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			// Each line gets a newline appended, so a body of {"a":1} becomes {"a":1} followed by
			// a newline, which JSONObject skips as whitespace.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			json = sb.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// A parse failure is only logged and leaves jObj null.
		try {
			jObj = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jObj;

	}

	/**
	 * Sends a POST with the same headers as getJSONFromUrlWithGET and no request body, then reads
	 * and parses the reply the same way, returning null on any failure.
	 */
	public JSONObject getJSONFromUrl(String url) {
		is = null;
		json = "";
		jObj = null;

		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);

			httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
			httpPost.addHeader("charset", "UTF-8");
			httpPost.addHeader("X-VELRIZO-KEY", "YOUR_API_KEY");
			httpPost.addHeader("Authorization","VelrizoLogin auth=" + PreferenceDao.getToken());
			httpPost.addHeader("DeviceType", "2");
			httpPost.addHeader("PushToken", PreferenceDao.getDeviceID());
			httpPost.addHeader("Lat", PreferenceDao.getValue("latitude"));
			httpPost.addHeader("Long", PreferenceDao.getValue("longitude"));
			httpPost.addHeader("UniqueDeviceid", PreferenceDao.getDeviceUniqID());
			httpPost.addHeader("RegionID", PreferenceDao.getRegionID());
			httpPost.addHeader("Accept", "application/json");
			httpPost.addHeader("screenWidth", String.valueOf(PreferenceDao.getValueInt("screenWidth")));
			httpPost.addHeader("DeviceHeight", String.valueOf(PreferenceDao.getValueInt("DeviceHeight")));
			httpPost.addHeader("OSVersion", Build.VERSION.RELEASE);
			httpPost.addHeader("Carrier", SystemFunctions.getCarrierName());
			httpPost.addHeader("DeviceName", Build.MANUFACTURER);
			httpPost.addHeader("DeviceModel", Build.MODEL);
			httpPost.addHeader("AppVersion", SystemFunctions.getVersionName());
			httpPost.addHeader("Advertisingidentifier",PreferenceDao.getValue("Advertisingidentifier"));

			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}

			is.close();
			json = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// try parse the string to a JSON object
		try {
			// Any exception from parsing is logged and jObj stays null, the value it was reset to
			// at the start.
			jObj = new JSONObject(json);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jObj;
	}

	/**
	 * method must be exactly "POST" or "GET"; any other value sends nothing and returns null.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		is = null;
		json = "";
		jObj = null;

		try {
			// The literal comes first, so a null method matches neither branch instead of
			// throwing; is then stays null and the method returns null.
			if ("POST".equals(method)) {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);

				httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
				httpPost.addHeader("charset", "UTF-8");

				// HTTP header names are compared without regard to case, so this mixed-case key
				// header names the same field as the upper-case one the other methods send.
				httpPost.addHeader("X-Velrizo-Key", "YOUR_API_KEY");
				httpPost.addHeader("DeviceType", "2");
				httpPost.addHeader("Authorization","VelrizoLogin auth=" + PreferenceDao.getToken());
				httpPost.addHeader("PushToken", PreferenceDao.getDeviceID());
				httpPost.addHeader("Lat", PreferenceDao.getValue("latitude"));
				httpPost.addHeader("Long", PreferenceDao.getValue("longitude"));

				httpPost.addHeader("UniqueDeviceid", PreferenceDao.getDeviceUniqID());
				httpPost.addHeader("RegionID", PreferenceDao.getRegionID());
				httpPost.addHeader("Accept", "application/json");
				httpPost.addHeader("screenWidth",String.valueOf(PreferenceDao.getValueInt("screenWidth")));
				httpPost.addHeader("DeviceHeight",String.valueOf(PreferenceDao.getValueInt("DeviceHeight")));
				httpPost.addHeader("OSVersion", Build.VERSION.RELEASE);

				// List params
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				httpPost.addHeader("Carrier", SystemFunctions.getCarrierName());
				httpPost.addHeader("DeviceName", Build.MANUFACTURER);
				httpPost.addHeader("DeviceModel", Build.MODEL);
				httpPost.addHeader("AppVersion",SystemFunctions.getVersionName());

				httpPost.addHeader("Advertisingidentifier",PreferenceDao.getValue("Advertisingidentifier"));

				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				is = httpEntity.getContent();

			} else if ("GET".equals(method)) {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// format percent-encodes each pair and joins them with &, so params [(page, 2)]
				// turn url into url?page=2; an empty list still appends a lone ?.
				String paramString = URLEncodedUtils.format(params, "utf-8");
				url += "?" + paramString;
				// Unlike the POST branch, this request carries none of the stored headers, only
				// the client's defaults.
				HttpGet httpGet = new HttpGet(url);

				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				is = httpEntity.getContent();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			// Same read as the other methods; when no request was made, is is null and the caught
			// exception leaves json as it was reset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			json = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A parse failure returns null.
		try {
			jObj = new JSONObject(json);
		} catch (JSONException e) {
			jObj = null;
		} catch (Exception e) {
			jObj = null;
		}
		return jObj;
	}

}
