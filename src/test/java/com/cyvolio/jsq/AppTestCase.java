package com.cyvolio.jsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.cyvolio.jsq.activity.XLGameAccMainActivity;
import com.cyvolio.jsq.db.DataBaseManger;
import com.cyvolio.jsq.update.UpdateManger;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test starts as a new process would: the app's static singletons are cleared, and the
 * update check goes to the -Dupdate.url given to the run, else to a closed port on this machine,
 * unless a test serves one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	private static final String UPDATE_URL = System.getProperty("update.url", "http://127.0.0.1:1/mobile_update.xml");

	@Before
	public void newProcess() throws Exception {
		System.setProperty("update.url", UPDATE_URL);
		setStatic(DataBaseManger.class, "instance");
		setStatic(XLGameAccMainActivity.class, "mMatchedAppList");
		setStatic(UpdateManger.class, "instance");
	}

	private static void setStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	protected static PackageManager packageManager() {
		return RuntimeEnvironment.getApplication().getPackageManager();
	}

	/** Installs a user app with an icon; with launchable, it also gets a launcher activity. */
	protected static void install(String packageName, String label, boolean launchable) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(packageManager()).installPackage(info);
		shadowOf(packageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
		if (launchable) {
			ComponentName main = new ComponentName(packageName, packageName + ".Main");
			shadowOf(packageManager()).addActivityIfNotPresent(main);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(packageManager()).addIntentFilterForActivity(main, filter);
		}
	}

	protected static XLGameAccMainActivity launch() {
		return Robolectric.buildActivity(XLGameAccMainActivity.class).setup().get();
	}

	/** Starts the activity that from asked for last, checking that it is of the given class. */
	protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the main screen's popup menu and taps one of its items. */
	protected static void clickPopupItem(Activity main, int item) {
		click(main, R.id.setting_top_btn);
		shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper and lets real time pass until the condition holds. */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	protected static boolean isShown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
