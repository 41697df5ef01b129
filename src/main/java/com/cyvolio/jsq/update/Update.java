/*
 * Holds the fields parsed from the update XML: a version string compared with the installed
 * versionName, a size, an update type, the download URL and a list of message lines.
 * UpdateManger.parserUpdate fills it through the setters, and the four-argument constructor leaves
 * apksize at 0.
 */
package com.cyvolio.jsq.update;

import java.io.Serializable;
import java.util.List;

public class Update implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Compared as exact text, so "1.0" and "1.0.0" count as different versions.
	 */
	private String versioncode;
	private float apksize;
	private int updatetype;
	private String apkurl;
	private List<String> msgs;
	
	public Update() {
	}
	public Update(String versioncode, int updatetype, String apkurl, List<String> msgs) {
		this.versioncode = versioncode;
		this.updatetype = updatetype ;
		this.apkurl = apkurl;
		this.msgs = msgs;
	}
	
	
	public String getVersioncode() {
		return versioncode;
	}
	public void setVersioncode(String versioncode) {
		this.versioncode = versioncode;
	}
	public float getApksize() {
		return apksize;
	}
	public void setApksize(float apksize) {
		this.apksize = apksize;
	}
	public int getUpdatetype() {
		return updatetype;
	}
	public void setUpdatetype(int updatetype) {
		this.updatetype = updatetype;
	}
	public String getApkurl() {
		return apkurl;
	}
	public void setApkurl(String apkurl) {
		this.apkurl = apkurl;
	}
	public List<String> getMsgs() {
		return msgs;
	}
	public void setMsgs(List<String> msgs) {
		this.msgs = msgs;
	}
	
}
