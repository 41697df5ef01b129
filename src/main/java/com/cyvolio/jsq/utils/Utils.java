package com.cyvolio.jsq.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class Utils {

	/**
	 * 获取用户安装的应用：the installed packages whose application is not flagged as a system app.
	 */
	public static List<PackageInfo> getUserInstallApp(PackageManager pckMan) {
		List<PackageInfo> apps = new ArrayList<PackageInfo>();
		for (PackageInfo packageInfo : pckMan.getInstalledPackages(0)) {
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				apps.add(packageInfo);
			}
		}
		return apps;
	}
}
