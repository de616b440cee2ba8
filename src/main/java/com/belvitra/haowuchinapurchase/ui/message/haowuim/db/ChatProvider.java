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
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 聊天记录。每行一条消息（收到的和发出的），属于 user_id 登录的置业顾问。
 * <ul>
 * <li>content://...provider.Chats/chats 全部消息</li>
 * <li>content://...provider.Chats/chats/#  一条消息</li>
 * <li>content://...provider.Chats/chats/jid/&lt;jid&gt; 和某人的全部消息（用于标记已读）</li>
 * </ul>
 * 任何改动都通知 CONTENT_URI 及其下的观察者。
 */
public class ChatProvider extends ContentProvider {

	public static final String AUTHORITY = "com.belvitra.haowuchinapurchase.ui.message.haowuim.provider.Chats";
	public static final String TABLE_NAME = "chats";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	private static final int MESSAGES = 1;
	private static final int MESSAGE_ID = 2;
	private static final int MESSAGES_JID = 3;

	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, MESSAGES);
		URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/#", MESSAGE_ID);
		URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/jid/*", MESSAGES_JID);
	}

	/** 列名 */
	public static final class ChatConstants implements BaseColumns {
		/** 收发时间，毫秒 */
		public static final String DATE = "date";
		/** 1 是自己发的，0 是收到的 */
		public static final String FROM_ME = "from_me";
		/** 对方的纯 JID，小写 */
		public static final String JID = "jid";
		/** 消息体（IMMessage 的 JSON） */
		public static final String MESSAGE = "message";
		/** 1 已读，0 未读 */
		public static final String READ = "read";
		/** 登录的置业顾问手机号 */
		public static final String USER_ID = "user_id";

		private ChatConstants() {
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
		case MESSAGES:
		case MESSAGES_JID:
			return "vnd.android.cursor.dir/vnd.belvitra.chat";
		case MESSAGE_ID:
			return "vnd.android.cursor.item/vnd.belvitra.chat";
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Where where = where(uri, selection, selectionArgs);
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = db.query(TABLE_NAME, projection, where.selection, where.args, null, null,
				TextUtils.isEmpty(sortOrder) ? ChatConstants.DATE + " ASC, " + ChatConstants._ID + " ASC" : sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (URI_MATCHER.match(uri) != MESSAGES) {
			throw new IllegalArgumentException("Cannot insert into URL: " + uri);
		}
		long rowId = mOpenHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
		if (rowId < 0) {
			return null;
		}
		notifyChange();
		return ContentUris.withAppendedId(CONTENT_URI, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Where where = where(uri, selection, selectionArgs);
		int count = mOpenHelper.getWritableDatabase().update(TABLE_NAME, values, where.selection, where.args);
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Where where = where(uri, selection, selectionArgs);
		int count = mOpenHelper.getWritableDatabase().delete(TABLE_NAME, where.selection, where.args);
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
	}

	/** 调用方的条件加上 URI 本身的条件，值都作为参数传 */
	private static Where where(Uri uri, String selection, String[] selectionArgs) {
		switch (URI_MATCHER.match(uri)) {
		case MESSAGES:
			return new Where(selection, selectionArgs);
		case MESSAGE_ID:
			return new Where(selection, selectionArgs).and(ChatConstants._ID, uri.getLastPathSegment());
		case MESSAGES_JID:
			return new Where(selection, selectionArgs).and(ChatConstants.JID, uri.getLastPathSegment());
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	/** 一个 WHERE 子句和它的参数 */
	static final class Where {
		String selection;
		String[] args;

		Where(String selection, String[] args) {
			this.selection = TextUtils.isEmpty(selection) ? null : selection;
			this.args = args;
		}

		Where and(String column, String value) {
			String clause = column + " = ?";
			selection = selection == null ? clause : "(" + selection + ") AND " + clause;
			List<String> all = new ArrayList<String>();
			if (args != null) {
				all.addAll(Arrays.asList(args));
			}
			all.add(value);
			args = all.toArray(new String[all.size()]);
			return this;
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		private static final String DATABASE_NAME = "chat.db";
		private static final int DATABASE_VERSION = 1;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
					+ ChatConstants._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ ChatConstants.DATE + " INTEGER, "
					+ ChatConstants.FROM_ME + " INTEGER, "
					+ ChatConstants.JID + " TEXT, "
					+ ChatConstants.MESSAGE + " TEXT, "
					+ ChatConstants.READ + " INTEGER DEFAULT 0, "
					+ ChatConstants.USER_ID + " TEXT)");
			db.execSQL("CREATE INDEX chats_jid_user ON " + TABLE_NAME + " ("
					+ ChatConstants.JID + ", " + ChatConstants.USER_ID + ")");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
