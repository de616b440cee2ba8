package com.belvitra.haowuchinapurchase.ui.message.haowuim.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 联系人（花名册）的在线状态，每个 jid 一行。
 * <ul>
 * <li>content://...provider.Roster/roster 全部</li>
 * <li>content://...provider.Roster/roster/# 一行</li>
 * </ul>
 * 插入已有的 jid 时替换原行。任何改动都通知 CONTENT_URI 及其下的观察者。
 */
public class RosterProvider extends ContentProvider {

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

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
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
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		ChatProvider.Where where = where(uri, selection, selectionArgs);
		Cursor c = mOpenHelper.getReadableDatabase().query(TABLE_NAME, projection, where.selection,
				where.args, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (URI_MATCHER.match(uri) != CONTACTS) {
			throw new IllegalArgumentException("Cannot insert into URL: " + uri);
		}
		long rowId = mOpenHelper.getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		if (rowId < 0) {
			return null;
		}
		notifyChange();
		return ContentUris.withAppendedId(CONTENT_URI, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		ChatProvider.Where where = where(uri, selection, selectionArgs);
		int count = mOpenHelper.getWritableDatabase().update(TABLE_NAME, values, where.selection, where.args);
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		ChatProvider.Where where = where(uri, selection, selectionArgs);
		int count = mOpenHelper.getWritableDatabase().delete(TABLE_NAME, where.selection, where.args);
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
	}

	private static ChatProvider.Where where(Uri uri, String selection, String[] selectionArgs) {
		switch (URI_MATCHER.match(uri)) {
		case CONTACTS:
			return new ChatProvider.Where(selection, selectionArgs);
		case CONTACT_ID:
			return new ChatProvider.Where(selection, selectionArgs).and(RosterConstants._ID,
					uri.getLastPathSegment());
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		private static final String DATABASE_NAME = "roster.db";
		private static final int DATABASE_VERSION = 1;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
					+ RosterConstants._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ RosterConstants.JID + " TEXT UNIQUE ON CONFLICT REPLACE, "
					+ RosterConstants.STATUS_MODE + " INTEGER, "
					+ RosterConstants.STATUS_MESSAGE + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
