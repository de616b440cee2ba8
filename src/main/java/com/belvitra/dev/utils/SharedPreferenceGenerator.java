/*
 * Hands out SharedPreferences files by fixed name: the app's default file, and private files named
 * USER, CACHE_DATA and CITYLIST, each returned to the caller to read or edit. The private NORMAL
 * file is used directly by setValueInSharedPreferences and getValueInSharedPreferences as a simple
 * string store.
 */
package com.belvitra.dev.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferenceGenerator {
	
	public static final String USER_SHARED_PREFERRENCE = "USER";
	
	public static SharedPreferences getDefaltSharedPreferences(Context mContext) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		return sharedPreferences;
	}
	
	
	public static SharedPreferences getUserSharedPreferences(Context mContext) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				USER_SHARED_PREFERRENCE, Context.MODE_PRIVATE);
		return sharedPreferences;
	}
	
	
	
	public static final String CACHED_DATA_SHARED_PREFERRENCE = "CACHE_DATA";
	public static SharedPreferences getCachedListDataSharedPreferences(Context mContext) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				CACHED_DATA_SHARED_PREFERRENCE, Context.MODE_PRIVATE);
		return sharedPreferences;
	}
	
	
	
	public static final String CITYLIST="CITYLIST";
	public static SharedPreferences getCityListDataSharedPreferences(Context mContext) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				CITYLIST, Context.MODE_PRIVATE);
		return sharedPreferences;
	}

	
	public static final String NORMAL ="NORMAL";
	
	public static void setValueInSharedPreferences(Context context,String key,String value) {
		SharedPreferences preference = context.getSharedPreferences(NORMAL, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor  = preference.edit();
		editor.putString(key, value);
		// commit writes synchronously and blocks the calling thread until the write finishes.
		editor.commit();
	}
	
	
	
	public static String getValueInSharedPreferences(Context context,String key) {
		SharedPreferences preference = context.getSharedPreferences(NORMAL, Context.MODE_PRIVATE);
		// A key that was never set returns the empty string, so callers cannot tell it apart from
		// a stored empty value.
		return preference.getString(key, "");
	}
	
	
	
}
