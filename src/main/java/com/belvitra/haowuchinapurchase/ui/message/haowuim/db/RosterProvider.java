/*
 * Configures TableProvider for contact presence, with a whole-table URI and a single-row URI. The
 * jid column is unique with replace-on-conflict, so IMService can write every presence change as a
 * plain insert. The replaced row is deleted and the new row gets a new _id.
 */
package com.belvitra.haowuchinapurchase.ui.message.haowuim.db;

import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 联系人（花名册）的在线状态，每个 jid 一行。
 * <ul>
 * <li>content://...provider.Roster/roster 全部</li>
 * <li>content://...provider.Roster/roster/# 一行</li>
 * </ul>
 * 插入已有的 jid 时替换原行。
 */
public class RosterProvider extends TableProvider {

	/**
	 * URI_MATCHER recognizes only URIs with this authority.
	 */
	public static final String AUTHORITY = "com.belvitra.haowuchinapurchase.ui.message.haowuim.provider.Roster";
	public static final String TABLE_NAME = "roster";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	private static final int CONTACTS = 1;
	private static final int CONTACT_ID = 2;

	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, CONTACTS);
		URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/#", CONTACT_ID);
	}

	/** 列名 */
	public static final class RosterConstants implements BaseColumns {
		/** 纯 JID，小写 */
		public static final String JID = "jid";
		/** StatusMode 的序号 */
		public static final String STATUS_MODE = "status_mode";
		/** 状态文字 */
		public static final String STATUS_MESSAGE = "status_message";

		private RosterConstants() {
		}
	}

	public RosterProvider() {
		// REPLACE deletes the old row and inserts a new one. The _id of a contact therefore
		// changes on each status write, and a roster/# URI kept from earlier stops matching.
		super("roster.db", TABLE_NAME, CONTENT_URI,
				"CREATE TABLE " + TABLE_NAME + " ("
						+ RosterConstants._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ RosterConstants.JID + " TEXT UNIQUE ON CONFLICT REPLACE, "
						+ RosterConstants.STATUS_MODE + " INTEGER, "
						+ RosterConstants.STATUS_MESSAGE + " TEXT)");
	}

	@Override
	public String getType(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
		case CONTACTS:
			return "vnd.android.cursor.dir/vnd.belvitra.roster";
		case CONTACT_ID:
			return "vnd.android.cursor.item/vnd.belvitra.roster";
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	@Override
	boolean isTable(Uri uri) {
		// Only the whole-table URI accepts inserts; roster/3 throws.
		return URI_MATCHER.match(uri) == CONTACTS;
	}

	@Override
	Where where(Uri uri, String selection, String[] selectionArgs) {
		switch (URI_MATCHER.match(uri)) {
		case CONTACTS:
			return new Where(selection, selectionArgs);
		case CONTACT_ID:
			// For roster/3 this adds _id = ? with argument 3 after any caller arguments.
			return new Where(selection, selectionArgs).and(RosterConstants._ID,
					uri.getLastPathSegment());
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}
}
