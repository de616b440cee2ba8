/*
 * Declares a logging contract with one method per level (d, v, i, w, e), each taking a tag and
 * message, optionally a throwable, and returning an int.
 */
package com.belvitra.dev.widget.log;

public interface Logger {

	public int d(String tag, String msg);
	
	public int d(String tag, String msg, Throwable tr);

	public int v(String tag, String msg);
	
	public int v(String tag, String msg, Throwable tr);

	public int i(String tag, String msg);
	
	public int i(String tag, String msg, Throwable tr);

	public int w(String tag, String msg);
	
	public int w(String tag, String msg, Throwable tr);

	public int e(String tag, String msg);
	
	public int e(String tag, String msg, Throwable tr);
}
