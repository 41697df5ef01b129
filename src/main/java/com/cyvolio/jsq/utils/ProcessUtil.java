package com.cyvolio.jsq.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtil {

	/**
	 * 结束后台进程: every package of each running process ranked less important than
	 * IMPORTANCE_SERVICE. Needs the KILL_BACKGROUND_PROCESSES permission.
	 */
	public static void killAllProcess(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo apinfo : list) {
				if (apinfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
					for (String pkg : apinfo.pkgList) {
						activityManager.killBackgroundProcesses(pkg);
					}
				}
			}
		}
	}
}
