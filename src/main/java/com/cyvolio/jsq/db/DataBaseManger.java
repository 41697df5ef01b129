/*
 * Stores and reads AppInfo records in the SQLite table kept by DatabaseUtil, turning each cursor
 * row into an AppInfo. One shared DatabaseUtil is built on first use with the application context.
 * It is opened before and closed after every method, so each call stands alone and no connection
 * stays open between calls. Lookups read by row id, by exact package name, all rows, or rows whose
 * isDelete text starts with "false"; writes insert, overwrite every column of a row, or delete by
 * id.
 */
package com.cyvolio.jsq.db;

import android.database.Cursor;

import com.cyvolio.jsq.XlGameAccApplication;
import com.cyvolio.jsq.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class DataBaseManger {
	private static DataBaseManger instance = null;
	/**
	 * Static and assigned only inside getInstance, so every data method depends on getInstance
	 * having run at least once.
	 */
	private static DatabaseUtil dbUtil;

	/**
	 * Lazily creates the single instance; there is no synchronization around the null check.
	 */
	public static DataBaseManger getInstance() {
		if (instance == null) {
			instance = new DataBaseManger();
			dbUtil = new DatabaseUtil(XlGameAccApplication.INSTANCE);
		}
		return instance;
	}

	/**
	 * The id on info is ignored because the table assigns _id itself, and the new row id returned
	 * by createApp is discarded.
	 */
	public void addInfo(AppInfo info) {
		dbUtil.open();
		dbUtil.createApp(info.getAppLabel(), info.getPkgName(), info.getIntent(), info.getIsDelete());
		dbUtil.close();
	}
	
	/**
	 * The boolean from deleteApp is dropped, so deleting an id that has no row passes silently.
	 */
	public void delete(long id) {
		dbUtil.open();
		dbUtil.deleteApp(id);
		dbUtil.close();
	}

	/**
	 * When no row has this id the cursor is simply empty, so an AppInfo with id 0 and default
	 * values comes back rather than null. isDelete is never read here, so the result keeps the
	 * AppInfo default for it.
	 */
	public AppInfo findAppInfoById(long id) {
		AppInfo info = null;
		dbUtil.open();
		Cursor cursor = dbUtil.fetchApp(id);
		if (cursor != null) {
			info = new AppInfo();
			while (cursor.moveToNext()) {
				int _id = cursor.getInt(cursor
						.getColumnIndex(DatabaseUtil.KEY_ROWID));
				String name = cursor.getString(cursor
						.getColumnIndex(DatabaseUtil.KEY_NAME));
				String packageName = cursor.getString(cursor
						.getColumnIndex(DatabaseUtil.KEY_PAKAGE));
				String intent = cursor.getString(cursor
						.getColumnIndex(DatabaseUtil.KEY_INTENT));
				info.setAppLabel(name);
				info.setIntent(intent);
				info.setPkgName(packageName);
				info.setId(_id);
			}
			cursor.close();
		}
		dbUtil.close();
		return info;
	}
	
	/**
	 * Returns true only when some row's packageName is the given name and its id is above
	 * 0. SQLite autoincrement ids start at 1, so any stored row counts.
	 */
	public boolean findAppInfoByPackageName(String _packageName) {
		AppInfo info = null;
		dbUtil.open();
		Cursor cursor = dbUtil.fetchAppByPackageName(_packageName);
		if (cursor != null) {
			// Created before the loop, so with no matching row info stays non-null with id 0,
			// which the final id test turns into false.
			info = new AppInfo();
			while (cursor.moveToNext()) {
				int _id = cursor.getInt(cursor
						.getColumnIndex(DatabaseUtil.KEY_ROWID));
				String name = cursor.getString(cursor
						.getColumnIndex(DatabaseUtil.KEY_NAME));
				String packageName = cursor.getString(cursor
						.getColumnIndex(DatabaseUtil.KEY_PAKAGE));
				String intent = cursor.getString(cursor
						.getColumnIndex(DatabaseUtil.KEY_INTENT));
				info.setAppLabel(name);
				info.setIntent(intent);
				info.setPkgName(packageName);
				info.setId(_id);
			}
			cursor.close();
		}
		dbUtil.close();
		return info != null && info.getId() > 0;
	}
	
	/**
	 * Returns null when nothing matches. The whole package name must match, so "com.a" does not
	 * find "com.ab"; when several rows match, the last one read is returned.
	 */
	public AppInfo getAppInfoByPackageName(String _packageName) {
		AppInfo info = null;
		dbUtil.open();
		Cursor cursor = dbUtil.fetchAppByPackageName(_packageName);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int _id = cursor.getInt(cursor
						.getColumnIndex(DatabaseUtil.KEY_ROWID));
				String name = cursor.getString(cursor
						.getColumnIndex(DatabaseUtil.KEY_NAME));
				String packageName = cursor.getString(cursor
						.getColumnIndex(DatabaseUtil.KEY_PAKAGE));
				String intent = cursor.getString(cursor
						.getColumnIndex(DatabaseUtil.KEY_INTENT));
				String isDelete = cursor.getString(cursor
						.getColumnIndex(DatabaseUtil.KEY_ISDEELETE));
				// A fresh AppInfo per row, unlike the by-id lookup, so info stays null when the
				// cursor is empty.
				info = new AppInfo();
				info.setIsDelete(isDelete);
				info.setAppLabel(name);
				info.setIntent(intent);
				info.setPkgName(packageName);
				info.setId(_id);
			}
			cursor.close();
		}
		dbUtil.close();
		return info;
	}

	/**
	 * One AppInfo per row in whatever order SQLite returns them, since no ORDER BY is given; an
	 * empty table gives an empty list. isDelete is not read, so every entry keeps the default
	 * "false".
	 */
	public List<AppInfo> findAllAppInfos() {
		List<AppInfo> appinfo = null;
		dbUtil.open();
		Cursor cursor = dbUtil.fetchAllApps();
		if (cursor != null) {
			appinfo = new ArrayList<AppInfo>();
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor
						.getColumnIndex(DatabaseUtil.KEY_ROWID));
				String name = cursor.getString(cursor
						.getColumnIndex(DatabaseUtil.KEY_NAME));
				String packageName = cursor.getString(cursor
						.getColumnIndex(DatabaseUtil.KEY_PAKAGE));
				String intent = cursor.getString(cursor
						.getColumnIndex(DatabaseUtil.KEY_INTENT));
				AppInfo info = new AppInfo();
				info.setAppLabel(name);
				info.setIntent(intent);
				info.setPkgName(packageName);
				info.setId(id);
				appinfo.add(info);
			}
			cursor.close();
		}
		dbUtil.close();
		return appinfo;
	}
	
	public List<AppInfo> findAllAppInfosByNotDelete() {
		List<AppInfo> appinfo = null;
		dbUtil.open();
		// "false" becomes the LIKE pattern "false%", so stored values such as "false" or "False"
		// match, because SQLite LIKE ignores ASCII case, while "true" does not.
		Cursor cursor = dbUtil.fetchAllAppsByNotDelete("false");
		if (cursor != null) {
			appinfo = new ArrayList<AppInfo>();
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor
						.getColumnIndex(DatabaseUtil.KEY_ROWID));
				String name = cursor.getString(cursor
						.getColumnIndex(DatabaseUtil.KEY_NAME));
				String packageName = cursor.getString(cursor
						.getColumnIndex(DatabaseUtil.KEY_PAKAGE));
				String intent = cursor.getString(cursor
						.getColumnIndex(DatabaseUtil.KEY_INTENT));
				String isDelete = cursor.getString(cursor
						.getColumnIndex(DatabaseUtil.KEY_ISDEELETE));
				AppInfo info = new AppInfo();
				info.setAppLabel(name);
				info.setIntent(intent);
				info.setPkgName(packageName);
				info.setIsDelete(isDelete);
				info.setId(id);
				appinfo.add(info);
			}
			cursor.close();
		}
		dbUtil.close();
		return appinfo;
	}
	

	/**
	 * Overwrites all four text columns of the row with this id; an id with no row changes nothing,
	 * and the boolean from updateApp is dropped.
	 */
	public void updateAppInfo(long id, String name, String packageName,
			String intent, String isDelete) {
		dbUtil.open();
		dbUtil.updateApp(id, name, packageName, intent, isDelete);
		dbUtil.close();
	}
}
