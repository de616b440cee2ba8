/*
 * Builds a signature from parameter strings: they are sorted and joined, a fixed secret is
 * appended, and the result is hashed by Md5Encrypt.MD5, upper-cased, then Base64-encoded.
 */
package com.belvitra.haowuchinapurchase.core.encrypt;

import com.belvitra.dev.log.LogHandler;

import java.util.Set;
import java.util.TreeSet;

public class Encrypt {

	/**
	 * TreeSet sorts and removes duplicates, so inputs "b","a","a" give the prefix "ab" whatever
	 * the call order.
	 */
	private TreeSet<String> strings = new TreeSet<String>();

	private Encrypt() {
	}

	public Encrypt(Set<String> paramsSet) {
		if (paramsSet != null) {
			strings = new TreeSet<String>(paramsSet);
		}
	}

	public Encrypt(String... params) {
		for (String param : params) {
			strings.add(param);
		}
	}

	public String getSignature() {
		String tmp = "";
		for(String param : strings) {
			tmp += param;
		}
		LogHandler.i("params++++===>", tmp);
		tmp += getSecret();
		tmp = Md5Encrypt.MD5(tmp).toUpperCase();
		LogHandler.i("md5++++===>", tmp);
		tmp = Base64Encoder.Base64(tmp);
		LogHandler.i("Signature++++===>", tmp);
		return tmp;
	}

	public String getSecret() {
		return "YOUR_SIGNATURE_SECRET";
	}

}
