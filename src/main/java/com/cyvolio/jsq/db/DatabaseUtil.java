/*
 * Wraps the SQLite database app_database and its one table tb_app, whose rows hold an
 * autoincrement _id and four non-null text columns. open builds a helper and a writable database
 * that every insert, query, update and delete uses through mDb, and close closes that helper.
 * Callers therefore bracket each operation with open and close and must finish reading a returned
 * cursor before closing. Queries return all five columns, filtered by id, by exact package name or
 * by an isDelete prefix.
 */
package com.cyvolio.jsq.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseUtil {
	public static final String KEY_NAME = "name";
	public static final String KEY_PAKAGE = "packageName";
	public static final String KEY_INTENT = "intent";
	public static final String KEY_ISDEELETE = "isDelete";
	public static final String KEY_ROWID = "_id";
	private static final String TAG = "DatabaseUtil";
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	private static final String DATABASE_NAME = "app_database";
	private static final String DATABASE_TABLE = "tb_app";
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * Every text column is not null, so inserting a null label, package, intent or isDelete makes
	 * insert return -1 instead of a row id.
	 */
	private static final String CREATE_APP_TABLE = "create table " 
			+ DATABASE_TABLE + " ("
			+ KEY_ROWID + " integer primary key autoincrement, "
			+ KEY_NAME + " text not null, "
			+ KEY_INTENT + " text not null, "
			+ KEY_ISDEELETE + " text not null, "
			+ KEY_PAKAGE + " text not null);";
	private final Context mCtx;
	
	private static class DatabaseHelper extends SQLiteOpenHelper {
		    DatabaseHelper(Context context) {
		        super(context, DATABASE_NAME, null, DATABASE_VERSION);
		    }
		
		    @Override
		    public void onCreate(SQLiteDatabase db) {
		        Log.i(TAG, "Creating DataBase: " + CREATE_APP_TABLE);
		        db.execSQL(CREATE_APP_TABLE);
		    }
		
		    /**
		     * Only logs; with the version fixed at 1, the schema is created once by onCreate and
		     * never altered here.
		     */
		    @Override
		    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
		                + newVersion);
		    }
	}
	
	public DatabaseUtil(Context ctx) {
		mCtx = ctx;
	}
	
	/**
	 * Must run before any data method, since they all use mDb; on first use getWritableDatabase
	 * creates the file and runs onCreate to build the table.
	 */
	public DatabaseUtil open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}
	
	public void close() {
		mDbHelper.close();
	}
	
	/**
	 * Returns the new _id, or -1 when the insert fails.
	 */
	public long createApp(String name, String packageName, String intent, String isDelete) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_PAKAGE, packageName);
		initialValues.put(KEY_INTENT, intent);
		initialValues.put(KEY_ISDEELETE, isDelete);
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}
	
	public boolean deleteApp(long rowId) {
		// The long id is appended to the where text. The result is true when at least one row was
		// removed, which for the unique _id means exactly one.
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	public Cursor fetchAllApps() {
		return mDb.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_NAME,KEY_PAKAGE,
				KEY_INTENT,KEY_ISDEELETE}, null, null, null, null, null);
	}
	/**
	 * The argument gets a trailing % and is matched with LIKE, so this is a prefix test. Distinct
	 * cannot merge rows, because the unique _id is among the selected columns.
	 */
	public Cursor fetchAllAppsByNotDelete(String isDelete) {
		return mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, KEY_NAME,KEY_PAKAGE,
				KEY_INTENT,KEY_ISDEELETE}, " isDelete like ?" , new String[] {isDelete + "%"}, null, null, null,null);
	}
	
	public Cursor fetchApp(long id) throws SQLException {
		// _id is the primary key, so the cursor holds zero or one row.
		return mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID,
				KEY_NAME,KEY_PAKAGE,KEY_INTENT,KEY_ISDEELETE}, KEY_ROWID + "=" + id, null, null,
				null, null,null);
	}
	
	/**
	 * Matches the whole packageName exactly ('_' and '%' are plain characters) with distinct rows.
	 */
	public Cursor fetchAppByPackageName(String packageName) throws SQLException {
		return mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID,
				KEY_NAME,KEY_PAKAGE,KEY_INTENT,KEY_ISDEELETE}, " packageName = ?", new String[] {packageName}, null,
				null, null,null);
	}
	
	public boolean updateApp(long id, String name, String packageName, String intent,String isDelete ) {
		ContentValues args = new ContentValues();
		args.put(KEY_NAME, name);
		args.put(KEY_PAKAGE, packageName);
		args.put(KEY_INTENT, intent);
		args.put(KEY_ISDEELETE, isDelete);
		// True when a row with this id existed and was rewritten.
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + id, null) > 0;
	}
	
}
