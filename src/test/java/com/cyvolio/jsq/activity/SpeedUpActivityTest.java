/*
 * Drives the speed-up screen that opens for a tapped game, with ActivityManager shadowed. The test
 * sets running processes and free memory, then waits in real time for the screen to finish. It
 * checks which package was killed and the cleaned-memory text, including its format under a German
 * locale. It also checks that the game is started with a speed-up toast, the failure toast for a
 * package not installed, and that the exit option closes the app.
 */
package com.cyvolio.jsq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvolio.jsq.AppTestCase;
import com.cyvolio.jsq.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class SpeedUpActivityTest extends AppTestCase {

	private static ShadowActivityManager activityManager() {
		return shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE));
	}

	private static void availableMemory(long bytes) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = bytes;
		activityManager().setMemoryInfo(info);
	}

	private static ActivityManager.RunningAppProcessInfo process(String pkg, int importance) {
		// One process per package, named after it, with pid 1.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(pkg, 1, new String[] {pkg});
		info.importance = importance;
		return info;
	}

	private static SpeedUpActivity speedUp(String pkg) {
		// The game arrives as the packageName extra, the same extra the main screen sends on a
		// tap.
		return Robolectric.buildActivity(SpeedUpActivity.class, new Intent().putExtra("packageName", pkg)).setup().get();
	}

	@Test
	public void tappedGameIsSpedUpAndStarted() throws InterruptedException {
		install("com.kiloo.subwaysurf", "Subway", true);
		// Only the cached process ranks below IMPORTANCE_SERVICE, so it alone should be killed;
		// the foreground one is kept.
		activityManager().setProcesses(Arrays.asList(
				process("com.demo.music", ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND),
				process("com.demo.cached", ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED)));
		XLGameAccMainActivity main = launch();
		GridView grid = (GridView) main.findViewById(R.id.selectApps);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		final SpeedUpActivity speed = startNext(main, SpeedUpActivity.class);
		// While running, the percent view shows two counts such as 3/10.
		assertTrue(((TextView) speed.findViewById(R.id.precent)).getText().toString().matches("\\d+/\\d+"));

		waitUntil(() -> speed.isFinishing());
		// getBackgroundPackage gives the last package passed to killBackgroundProcesses.
		assertEquals("com.demo.cached", activityManager().getBackgroundPackage());
		assertTrue(((TextView) speed.findViewById(R.id.clean_tips)).getText().toString().startsWith("已清理"));
		assertTrue(isShown(speed, R.id.four_layout));
		// The game starts through its launcher activity, which is why it was installed as
		// launchable.
		assertEquals("com.kiloo.subwaysurf", shadowOf(speed).getNextStartedActivity().getComponent().getPackageName());
		assertTrue(ShadowToast.getTextOfLatestToast().matches("提速[\\d.]+%"));
		assertTrue(!main.isFinishing());

		// com.demo.gone is not installed, so the screen shows the failure toast and finishes.
		final SpeedUpActivity none = speedUp("com.demo.gone");
		waitUntil(() -> none.isFinishing());
		assertTrue(ShadowToast.showedToast("加载失败！"));
	}

	@Test
	public void exitOptionClosesTheAppAfterStarting() throws InterruptedException {
		install("com.kiloo.subwaysurf", "Subway", true);
		XLGameAccMainActivity main = launch();
		// commit writes synchronously, so the speed-up screen reads true when it starts.
		main.getSharedPreferences("xlgame", 0).edit().putBoolean("setting_rom", true).commit();
		SettingsActivity closed = Robolectric.buildActivity(SettingsActivity.class).setup().destroy().get();
		final SpeedUpActivity speed = speedUp("com.kiloo.subwaysurf");
		waitUntil(() -> speed.isFinishing());
		// With the option set, starting the game also finishes the main screen held by the
		// application and kills the process.
		assertTrue(main.isFinishing());
		assertFalse(closed.isFinishing()); // a closed screen is no longer held by the application
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	@Config(qualifiers = "de") // a comma decimal separator
	public void freedMemoryKeepsItsFraction() throws InterruptedException {
		availableMemory(1_000_000_000L);
		final SpeedUpActivity speed = speedUp("com.demo.gone");
		// Free memory grows by 1,005,500,000 − 1,000,000,000 = 5,500,000 bytes, shown as 5.5M.
		// Under "de" a locale-aware format would give 5,5, so the expected dot shows the
		// formatting ignores the locale.
		availableMemory(1_005_500_000L);
		final TextView tips = (TextView) speed.findViewById(R.id.clean_tips);
		// The tip appears before the screen finishes, so the text is awaited first.
		waitUntil(() -> tips.getText().length() > 0);
		assertEquals("已清理5.5M内存", tips.getText().toString());
		waitUntil(() -> speed.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().matches("提速[\\d.]+%"));
	}
}
