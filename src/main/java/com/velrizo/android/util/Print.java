package com.velrizo.android.util;

import android.util.Log;

/**
 * Logs only when isDebug is true. Every line uses the fixed tag VELRIZO, with logTag as a prefix
 * inside the message.
 */
public class Print {

	private boolean isDebug = false;
	private String logTag;
	private final String TAG = "VELRIZO";
	
	/**
	 * Basit Log sınıfı
	 * @param isDebug true ise Log atar
	 * @param logTag LogCat log tag
	 */
	public Print(boolean isDebug, String logTag){
		this.isDebug = isDebug;
		this.logTag = logTag;
	}
	
	/**
	 * String tipinde log yazma
	 * @param log String log mesajı
	 */
	public void log(String log){
		// With isDebug false, log() does nothing.
		if(isDebug)
			Log.i(TAG, logTag+" - "+log);
	}
	
	
	
}
