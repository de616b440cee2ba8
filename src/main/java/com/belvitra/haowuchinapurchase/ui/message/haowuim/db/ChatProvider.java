/*
 * Configures TableProvider for chat messages: the table schema, the URI patterns accepted, and how
 * each pattern narrows the caller's selection. Only the whole-table URI takes inserts. The id and
 * jid URIs add an _id or jid equality to the caller's clause for query, update and delete. Rows
 * come back oldest first unless the caller gives an order.
 */
package com.belvitra.haowuchinapurchase.ui.message.haowuim.db;

import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * 聊天记录。每行一条消息（收到的和发出的），属于 user_id 登录的置业顾问。
 * <ul>
 * <li>content://...provider.Chats/chats 全部消息</li>
 * <li>content://...provider.Chats/chats/#  一条消息</li>
 * <li>content://...provider.Chats/chats/jid/&lt;jid&gt; 和某人的全部消息（用于标记已读）</li>
 * </ul>
 */
public class ChatProvider extends TableProvider {

	/**
	 * URI_MATCHER recognizes only URIs with this authority; anything else ends in
	 * IllegalArgumentException.
	 */
	public static final String AUTHORITY = "com.belvitra.haowuchinapurchase.ui.message.haowuim.provider.Chats";
	public static final String TABLE_NAME = "chats";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	private static final int MESSAGES = 1;
	private static final int MESSAGE_ID = 2;
	/**
	 * The jid segment is compared as given, so it must already be lowercase to match stored rows.
	 */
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

	public ChatProvider() {
		// The index on jid and user_id serves lookups for one peer of one logged-in user. Changing
		// this schema needs a new database version in TableProvider, whose upgrade drops and
		// recreates the table.
		super("chat.db", TABLE_NAME, CONTENT_URI,
				"CREATE TABLE " + TABLE_NAME + " ("
						+ ChatConstants._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ ChatConstants.DATE + " INTEGER, "
						+ ChatConstants.FROM_ME + " INTEGER, "
						+ ChatConstants.JID + " TEXT, "
						+ ChatConstants.MESSAGE + " TEXT, "
						+ ChatConstants.READ + " INTEGER DEFAULT 0, "
						+ ChatConstants.USER_ID + " TEXT)",
				"CREATE INDEX chats_jid_user ON " + TABLE_NAME + " ("
						+ ChatConstants.JID + ", " + ChatConstants.USER_ID + ")");
	}

	@Override
	public String getType(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
		case MESSAGES:
		case MESSAGES_JID:
			// Both the whole table and the per-jid URI can return many rows.
			return "vnd.android.cursor.dir/vnd.belvitra.chat";
		case MESSAGE_ID:
			return "vnd.android.cursor.item/vnd.belvitra.chat";
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	@Override
	boolean isTable(Uri uri) {
		// Only the bare table URI accepts inserts; inserting into chats/5 or chats/jid/x throws.
		return URI_MATCHER.match(uri) == MESSAGES;
	}

	@Override
	String sortOrder(String sortOrder) {
		// Rows with the same date are ordered by _id, so two messages in the same millisecond keep
		// their insertion order.
		return TextUtils.isEmpty(sortOrder) ? ChatConstants.DATE + " ASC, " + ChatConstants._ID + " ASC" : sortOrder;
	}

	@Override
	Where where(Uri uri, String selection, String[] selectionArgs) {
		switch (URI_MATCHER.match(uri)) {
		case MESSAGES:
			return new Where(selection, selectionArgs);
		case MESSAGE_ID:
			// For chats/42 the last segment is 42, which adds _id = ? with argument 42 after the
			// caller's arguments.
			return new Where(selection, selectionArgs).and(ChatConstants._ID, uri.getLastPathSegment());
		case MESSAGES_JID:
			return new Where(selection, selectionArgs).and(ChatConstants.JID, uri.getLastPathSegment());
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}
}
