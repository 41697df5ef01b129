/*
 * Holds one app's data for lists and for the database: label, package name, intent text, isDelete
 * flag text and row id. It also carries an icon and isGame and isSelect flags, which
 * DataBaseManger neither stores nor reads. Defaults are intent "intent", isDelete "false" and id
 * 0, and objects built from rows that lack those columns keep these defaults.
 */
package com.cyvolio.jsq.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private String intent = "intent";
	/**
	 * Kept as text rather than boolean; DataBaseManger selects rows whose value starts with
	 * "false".
	 */
	private String isDelete = "false";
	private Drawable appIcon;
	private String appLabel;
	private int id ;
	private boolean isGame = false;
	private boolean isSelect = false;
	private String pkgName;

	public AppInfo() {
		super();
	}

	public AppInfo(Drawable appIcon, String appLabel, int id, String intent,
			boolean isGame, boolean isSelect, String pkgName,String isDelete) {
		super();
		this.appIcon = appIcon;
		this.appLabel = appLabel;
		this.id = id;
		this.intent = intent;
		this.isGame = isGame;
		this.isSelect = isSelect;
		this.pkgName = pkgName;
		this.isDelete = isDelete;
	}
	
	
	public String getIsDelete() {
		return isDelete;
	}
	public void setIsDelete(String isDelete) {
		this.isDelete = isDelete;
	}

	public String getAppLabel() {
		return appLabel;
	}

	public int getId() {
		return id;
	}

	public String getIntent() {
		return intent;
	}

	public String getPkgName() {
		return pkgName;
	}

	public boolean isGame() {
		return isGame;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public void setAppLabel(String appLabel) {
		this.appLabel = appLabel;
	}

	public void setGame(boolean isGame) {
		this.isGame = isGame;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIntent(String intent) {
		this.intent = intent;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

}
