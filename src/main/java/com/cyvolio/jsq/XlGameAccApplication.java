/*
 * Keeps a static handle to the one application object, set in its constructor, so activities can
 * reach it through INSTANCE and register themselves with addActivity. destroyActivity finishes
 * every activity still in the list, and the lifecycle callback drops each activity once it is
 * destroyed.
 */
package com.cyvolio.jsq;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class XlGameAccApplication extends Application {
	/**
	 * Set in the constructor, so it is null only before the system builds the application object;
	 * the activities shown read it in their onCreate.
	 */
	public static XlGameAccApplication INSTANCE = null;
	/**
	 * Registered activities in the order they were added; the list allows duplicates, so an
	 * activity added twice appears twice.
	 */
	private List<Activity> activitys = new ArrayList<Activity>();

	public XlGameAccApplication() {
		INSTANCE = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// A destroyed activity leaves the list, so the application holds no closed screen.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityDestroyed(Activity activity) {
				activitys.remove(activity);
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	public void addActivity(Activity activity) {
		activitys.add(activity);
	}

	/**
	 * Calls finish on each registered activity; the list itself is only shrunk later, by the
	 * destroyed callback.
	 */
	public void destroyActivity() {
		for (Activity activity : activitys) {
			activity.finish();
		}
	}

}
