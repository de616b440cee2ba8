/*
 * Encodes a string's UTF-8 bytes as Base64 and strips the newlines that Base64.DEFAULT adds,
 * giving one line; on failure it returns an empty string.
 */
package com.belvitra.haowuchinapurchase.core.encrypt;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Encoder {
	
	public static String Base64(String dataStr) {
		String base64= "";
		try {
			base64 = Base64.encodeToString(dataStr.getBytes("UTF-8"), Base64.DEFAULT);
			base64 = base64.replaceAll("\n", "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return base64;
	}

}
