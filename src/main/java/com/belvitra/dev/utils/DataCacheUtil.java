/*
 * Process-wide static key-value cache backed by one plain HashMap that all callers share.
 */
package com.belvitra.dev.utils;

import java.util.HashMap;
import java.util.Map;

public class DataCacheUtil {
	private static Map<String, Object> mCache = new HashMap<String, Object>();

	public static void setValue(String key, Object value) {
		mCache.put(key, value);
	}

	public static Object getValue(String key) {
		return mCache.get(key);
	}

	public static Object clearValue(String key) {
		return mCache.remove(key);
	}
	
	public static int getInt(String key,int def) {
		int result = def;
		// A missing key gives null, and unboxing it throws; a non-Integer value throws on the
		// cast. Both are caught, so def is returned.
		try {
			result= (Integer) mCache.get(key);
		}catch(Exception e) {
			
		}
		
		return result;
	}

}
