/*
 * Runs a ContentProvider over one SQLite table. Subclasses supply the schema, the URI-to-clause
 * mapping, which URI accepts inserts, and a default sort. Each query, update and delete first asks
 * the subclass for a Where, which throws for unknown URIs, and then runs against the table. Writes
 * that change rows notify observers of the content URI. Query cursors watch that same URI, so they
 * refresh after any write through this provider.
 */
package com.belvitra.haowuchinapurchase.ui.message.haowuim.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 一个数据库一张表的 ContentProvider：查询、插入、修改、删除，值都作为参数传。
 * 任何改动都通知 CONTENT_URI 及其下的观察者。
 */
abstract class TableProvider extends ContentProvider {

	private final String databaseName;
	private final String tableName;
	private final Uri contentUri;
	private final String[] createSql;
	/**
	 * Created in onCreate; the database file itself opens on the first getReadableDatabase or
	 * getWritableDatabase.
	 */
	private SQLiteOpenHelper mOpenHelper;

	TableProvider(String databaseName, String tableName, Uri contentUri, String... createSql) {
		this.databaseName = databaseName;
		this.tableName = tableName;
		this.contentUri = contentUri;
		this.createSql = createSql;
	}

	/** 调用方的条件加上 URI 本身的条件；不认识的 URI 抛 IllegalArgumentException */
	abstract Where where(Uri uri, String selection, String[] selectionArgs);

	/** 可以插入的 URI（整张表） */
	abstract boolean isTable(Uri uri);

	/** 调用方没给排序时用的排序 */
	String sortOrder(String sortOrder) {
		return sortOrder;
	}

	@Override
	public boolean onCreate() {
		// The version is fixed at 1. Raising it would run onUpgrade, which drops the table with
		// all its rows.
		mOpenHelper = new SQLiteOpenHelper(getContext(), databaseName, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Statements run in array order, so a CREATE TABLE must come before any index on
				// that table.
				for (String sql : createSql) {
					db.execSQL(sql);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				db.execSQL("DROP TABLE IF EXISTS " + tableName);
				onCreate(db);
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Where where = where(uri, selection, selectionArgs);
		Cursor c = mOpenHelper.getReadableDatabase().query(tableName, projection, where.selection,
				where.args, null, null, sortOrder(sortOrder));
		// The cursor watches the base URI, not the query URI. Because every write notifies the
		// base URI, a cursor from chats/jid/x also refreshes after any write.
		c.setNotificationUri(getContext().getContentResolver(), contentUri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (!isTable(uri)) {
			throw new IllegalArgumentException("Cannot insert into URL: " + uri);
		}
		long rowId = mOpenHelper.getWritableDatabase().insert(tableName, null, values);
		// SQLite insert returns -1 on failure; in that case null is returned and no notification
		// is sent.
		if (rowId < 0) {
			return null;
		}
		notifyChange();
		return ContentUris.withAppendedId(contentUri, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Where where = where(uri, selection, selectionArgs);
		int count = mOpenHelper.getWritableDatabase().update(tableName, values, where.selection, where.args);
		// A write that touches no rows sends no notification, which spares observers a requery.
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Where where = where(uri, selection, selectionArgs);
		int count = mOpenHelper.getWritableDatabase().delete(tableName, where.selection, where.args);
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	private void notifyChange() {
		// A null observer argument means no observer is skipped, so every registered observer is
		// told.
		getContext().getContentResolver().notifyChange(contentUri, null);
	}

	/** 一个 WHERE 子句和它的参数 */
	static final class Where {
		String selection;
		String[] args;

		Where(String selection, String[] args) {
			// An empty selection becomes null, so and() never produces () AND ....
			this.selection = TextUtils.isEmpty(selection) ? null : selection;
			this.args = args;
		}

		Where and(String column, String value) {
			String clause = column + " = ?";
			// Wraps the caller's clause in parentheses so an OR inside it cannot bypass the added
			// condition. For example, a = 1 OR b = 2 becomes (a = 1 OR b = 2) AND _id = ?.
			selection = selection == null ? clause : "(" + selection + ") AND " + clause;
			List<String> all = new ArrayList<String>();
			if (args != null) {
				all.addAll(Arrays.asList(args));
			}
			all.add(value);
			// The URI value goes after the caller's arguments, matching the ? placed last in the
			// clause.
			args = all.toArray(new String[all.size()]);
			return this;
		}
	}
}
