package com.cyvolio.jsq;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class XlGameAccApplication extends Application {
	/**
	 * Set in the constructor, which the framework calls before any activity's onCreate, so
	 * activities can use INSTANCE right away.
	 */
	public static XlGameAccApplication INSTANCE = null;
	private List<Activity> activitys = new ArrayList<Activity>();

	public XlGameAccApplication() {
		INSTANCE = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public void addActivity(Activity activity) {
		activitys.add(activity);
	}

	/**
	 * Finishes every activity that registered itself through addActivity.
	 */
	public void destroyActivity() {
		for (Activity activity : activitys) {
			activity.finish();
		}
	}

}
