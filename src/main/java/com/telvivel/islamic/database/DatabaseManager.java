/*
 * Stores bookmarks and index entries in a private SQLite database file named AlMuqurraboon.db,
 * using static helpers that take a Context. Each bookmark and index helper gets a fresh connection
 * from getSQLiteDatabase and closes it before returning. getSQLiteDatabase creates both tables on
 * first use. Bookmarks are keyed by the column inde and index rows by id. The read methods take
 * cursor columns by position, so they depend on the column order in the CREATE TABLE statements.
 */
package com.telvivel.islamic.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvivel.islamic.object.Bookmark;
import com.telvivel.islamic.object.IndexItem;

import java.util.ArrayList;

public class DatabaseManager {

	// DATABASE and TABLES STRINGS
	public static final String BOOKMARK_TABLE = "bookmark";
	public static final String INDEX_TABLE = "index_table";

	/**
	 * Opens or creates the database file and makes sure both tables exist, then returns an open
	 * connection; the caller owns that connection and must close it, as the helpers below do
	 * through closeDatabase.
	 */
	public static SQLiteDatabase getSQLiteDatabase(Context context) {

		SQLiteDatabase database = context.openOrCreateDatabase(
				"AlMuqurraboon.db", Context.MODE_PRIVATE, null);
		// if first time create table if not exist

		if (!DatabaseManager.isTableExists(BOOKMARK_TABLE, database))
			database.execSQL("CREATE TABLE "
					+ BOOKMARK_TABLE
					+ " (inde int primary key, name TEXT)");
		if (!DatabaseManager.isTableExists(INDEX_TABLE, database))
			database.execSQL("CREATE TABLE "
					+ INDEX_TABLE
		   			+ " (id int primary key, resource int,start int, stop int,name TEXT)");

		return database;
	}
	
	/**
	 * Runs the same table creation as getSQLiteDatabase but closes the connection right away, so
	 * it only prepares the schema.
	 */
	public static void init(Context context) {
		SQLiteDatabase database = context.openOrCreateDatabase(
				"AlMuqurraboon.db", Context.MODE_PRIVATE, null);
		// if first time create table if not exist

		if (!DatabaseManager.isTableExists(BOOKMARK_TABLE, database))
			database.execSQL("CREATE TABLE "
					+ BOOKMARK_TABLE
					+ " (inde int primary key, name TEXT)");
		if (!DatabaseManager.isTableExists(INDEX_TABLE, database))
			database.execSQL("CREATE TABLE "
					+ INDEX_TABLE
					+ " (id int primary key, resource int,start int, stop int,name TEXT)");

		database.close();
	}

	/**
	 * Catches NullPointerException, so a null database passed here is ignored instead of thrown.
	 */
	public static void closeDatabase(SQLiteDatabase database) {
		try {
			database.close();
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Searches sqlite_master for the name using a bound parameter; any matching row means the
	 * table exists, and the cursor is closed on both branches.
	 */
	public static boolean isTableExists(String tableName, SQLiteDatabase database) {
		Cursor cursor = database.rawQuery(
				"select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
				new String[] { tableName });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
			cursor.close();
		}
		return false;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// / methods of bookmark table


	public static long insertBookmark(Context context, Bookmark bookmark) {
		// Stays -1 when the index is already bookmarked or the insert throws; otherwise the row id
		// from insert is returned.
		long mRowId = -1;
		SQLiteDatabase sqLiteDatabase = getSQLiteDatabase(context);
		try {
			// Passes the connection that is already open, so the existence check runs on it
			// instead of opening a second one.
			if (isBookmarkExist(context, bookmark.getIndex(), sqLiteDatabase))
				return mRowId;
			ContentValues contentValues = new ContentValues();
			contentValues.put("inde", bookmark.getIndex());
			contentValues.put("name", bookmark.getName());

			return sqLiteDatabase.insert(BOOKMARK_TABLE, null, contentValues);

		} catch (Exception e) {
			return mRowId;
		} finally {
			closeDatabase(sqLiteDatabase);
		}
	}

	public static long updateBookmark(Context context, Bookmark bookmark) {
		// The result is the row count from update, which is 0 when no bookmark has that index, or
		// -1 if an exception is thrown.
		int mRowId = -1;
		SQLiteDatabase sqLiteDatabase = getSQLiteDatabase(context);
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("name", bookmark.getName());

			// The index is an int, so concatenating it gives a clause such as "inde=5".
			String whereClause = "inde=" + bookmark.getIndex();
			return sqLiteDatabase.update(BOOKMARK_TABLE, contentValues,
					whereClause, null);

		} catch (Exception e) {
			return mRowId;
		} finally {
			closeDatabase(sqLiteDatabase);
		}
	}

	/**
	 * Runs on the caller's connection and leaves it open; any exception is printed and reported as
	 * false.
	 */
	public static boolean isBookmarkExist(Context context, int id,
			SQLiteDatabase sqLiteDatabase) {
		try {

			String whereClause = "select * from " + BOOKMARK_TABLE
					+ " where inde=" + id;
			Cursor c = sqLiteDatabase.rawQuery(whereClause, null);
			if (c.getCount() > 0) {
				c.close();
				return true;
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Unlike the overload above, this one opens and closes its own connection.
	 */
	public static boolean isBookmarkExist(Context context, int id) {

		SQLiteDatabase sqLiteDatabase = getSQLiteDatabase(context);
		try {
			String whereClause = "select * from " + BOOKMARK_TABLE
					+ " where inde=" + id;
			Cursor c = sqLiteDatabase.rawQuery(whereClause, null);
			if (c.getCount() > 0) {
				c.close();

				return true;
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase(sqLiteDatabase);
		}
		return false;
	}

	public static ArrayList<Bookmark> getAllBookmarks(Context context) {
		SQLiteDatabase sqLiteDatabase = getSQLiteDatabase(context);
		Cursor c = null;
		ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
		try {

			// If the query fails, the connection is closed and an empty list is returned;
			// otherwise every row is read below.
			c = sqLiteDatabase.query(BOOKMARK_TABLE, null, null, null, null,
					null, null);
		} catch (Exception e) {
			closeDatabase(sqLiteDatabase);
			return bookmarks;
		}

		// On an empty table, moveToFirst leaves the cursor after the last row, so the loop never
		// runs and the list comes back empty.
		c.moveToFirst();
		while (!c.isAfterLast()) {

			// Column 0 is inde and column 1 is name, matching the order in the CREATE TABLE
			// statement.
			int index = c.getInt(0);
			String name = c.getString(1);
			bookmarks.add(new Bookmark(index, name));
			c.moveToNext();
		}
		c.close();
		closeDatabase(sqLiteDatabase);
		return bookmarks;
	}

	/**
	 * Collects only column 0 (inde) of each bookmark row; unlike getAllBookmarks, an exception
	 * from the query is not caught here.
	 */
	public static ArrayList<Integer> getAllBookmarksId(Context context) {
		SQLiteDatabase sqLiteDatabase = getSQLiteDatabase(context);
		Cursor cursor = sqLiteDatabase.query(BOOKMARK_TABLE, null, null, null,
				null, null, null);
		cursor.moveToFirst();
		ArrayList<Integer> ids = new ArrayList<Integer>();
		while (!cursor.isAfterLast()) {
			ids.add(cursor.getInt(0));
			cursor.moveToNext();
		}
		cursor.close();
		closeDatabase(sqLiteDatabase);
		return ids;
	}

	public static void deleteBookmark(Context context, int index) {
		SQLiteDatabase sqLiteDatabase = getSQLiteDatabase(context);
		// Deleting an index that has no bookmark removes zero rows and raises no error.
		sqLiteDatabase.delete(BOOKMARK_TABLE, "inde=" + index, null);
		closeDatabase(sqLiteDatabase);
	}

	/**
	 * There is no existence check here, so a duplicate id breaks the primary key and
	 * SQLiteDatabase.insert returns -1.
	 */
	public static long insertIndex(Context context, IndexItem item) {
		long mRowId = -1;
		SQLiteDatabase sqLiteDatabase = getSQLiteDatabase(context);
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("id", item.getId());
			contentValues.put("resource", item.getResource());
			contentValues.put("start", item.getStartPage());
			contentValues.put("stop", item.getStopPage());
			contentValues.put("name", item.getName());
			return sqLiteDatabase.insert(INDEX_TABLE, null, contentValues);

		} catch (Exception e) {
			return mRowId;
		} finally {
			closeDatabase(sqLiteDatabase);
		}
	}

	public static ArrayList<IndexItem> getAllIndex(Context context) {
		SQLiteDatabase sqLiteDatabase = getSQLiteDatabase(context);
		Cursor c = null;
		ArrayList<IndexItem> indexes = new ArrayList<IndexItem>();

		try {

			c = sqLiteDatabase.query(INDEX_TABLE, null, null, null, null, null,
					null);
		} catch (Exception e) {
			closeDatabase(sqLiteDatabase);
			return indexes;
		}

		c.moveToFirst();
		while (!c.isAfterLast()) {

			// Positions 0 to 4 follow the column order id, resource, start, stop, name from the
			// CREATE TABLE statement.
			int id = c.getInt(0);
			int resource = c.getInt(1);
			int startPage = c.getInt(2);
			int stopPage = c.getInt(3);
			String name = c.getString(4);
			indexes.add(new IndexItem(id, resource, startPage, stopPage, name));
			c.moveToNext();
		}
		c.close();
		closeDatabase(sqLiteDatabase);
		return indexes;
	}

}
