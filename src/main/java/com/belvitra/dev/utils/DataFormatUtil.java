package com.belvitra.dev.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @category 时间格式化
 */
public class DataFormatUtil {

	/** Date texts the server may send instead of a timestamp, tried in this order. */
	private static final String[] SOURCE_PATTERNS = { "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	/**
	 * Formats a time with the given pattern, e.g. ("MM-dd", "1490000000000") gives "03-20". The
	 * time is a millisecond timestamp (ten digits count as seconds) or a "yyyy-MM-dd[ HH:mm[:ss]]"
	 * text. Empty input gives ""; text that cannot be read is returned as it is.
	 */
	public static String dataFormat(String pattern, String time) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		String t = time.trim();
		Date date = null;
		if (t.matches("\\d+")) {
			long value = Long.parseLong(t);
			date = new Date(t.length() <= 10 ? value * 1000L : value);
		} else {
			for (String p : SOURCE_PATTERNS) {
				try {
					SimpleDateFormat in = new SimpleDateFormat(p, Locale.CHINA);
					in.setLenient(false);
					date = in.parse(t);
					break;
				} catch (ParseException e) {
					// try the next pattern
				}
			}
		}
		if (date == null) {
			return time;
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
