/*
 * Checks the main screen against packages installed through install. It covers which packages
 * become stored games on first launch, the blank cell after the games, and the tip shown when none
 * are found. It also covers how an uninstalled game leaves the grid, the popup's help and
 * settings, and the double back press that exits. Labels are read by building each cell's view
 * through the adapter, so cells need not be laid out.
 */
package com.cyvolio.jsq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvolio.jsq.AppTestCase;
import com.cyvolio.jsq.R;
import com.cyvolio.jsq.db.DataBaseManger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestCase {

	private static String label(XLGameAccMainActivity activity, int position) {
		GridView grid = (GridView) activity.findViewById(R.id.selectApps);
		// getView with no convertView builds a fresh cell, so a label can be read for any
		// position.
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.ItemText)).getText().toString();
	}

	private static int cells(XLGameAccMainActivity activity) {
		return ((GridView) activity.findViewById(R.id.selectApps)).getAdapter().getCount();
	}

	@Test
	public void firstLaunchStoresFoundGamesOnce() {
		install("com.kiloo.subwaysurf", "Subway", false);
		install("com.supercell.clashofclans", "Clash", false);
		install("com.demo.notes", "Notes", false);
		XLGameAccMainActivity activity = launch();

		// The first dialog shown reports the number of games found in its count view; two of the
		// three installs count, and the notes app is not stored.
		Dialog dialog = ShadowDialog.getShownDialogs().get(0);
		assertEquals("2", ((TextView) dialog.findViewById(R.id.count)).getText().toString());
		assertEquals(2, DataBaseManger.getInstance().findAllAppInfos().size());
		assertEquals(3, cells(activity));
		// The two games come in no fixed order, so either of the first two cells may hold Subway.
		assertTrue(label(activity, 0).equals("Subway") || label(activity, 1).equals("Subway"));
		// The cell after the games has an empty label.
		assertEquals("", label(activity, 2));
		assertTrue(isShown(activity, R.id.selectApps));
		assertFalse(isShown(activity, R.id.add_tips_layout));

		launch();
		// Dialogs are filtered by having a count view, so other dialogs don't affect the tally;
		// the second launch shows no new found-games dialog and adds no rows.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(shown -> shown.findViewById(R.id.count) != null).count());
		assertEquals(2, DataBaseManger.getInstance().findAllAppInfos().size());
	}

	@Test
	public void withoutGamesShowsTheAddTip() {
		install("com.demo.notes", "Notes", false);
		XLGameAccMainActivity activity = launch();
		assertTrue(isShown(activity, R.id.add_tips_layout));
		assertFalse(isShown(activity, R.id.selectApps));
		click(activity, R.id.add_app_btn);
		assertEquals(AddAppListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void gameWhoseNameStartsAnotherStoredGameIsStoredToo() {
		// templerun2 is stored on the first launch; templerun, installed later, must still be
		// stored on the next launch even though its package name begins the stored one.
		install("com.imangi.templerun2", "Temple Run 2", false);
		launch();
		install("com.imangi.templerun", "Temple Run", false);
		XLGameAccMainActivity activity = launch();
		assertEquals(3, cells(activity));
		// The later game lands in the second cell, after the one stored first.
		assertEquals("Temple Run", label(activity, 1));
	}

	@Test
	public void uninstalledGameLeavesGridAndListTogether() {
		install("com.kiloo.subwaysurf", "Subway", false);
		install("com.supercell.clashofclans", "Clash", false);
		XLGameAccMainActivity first = launch();
		String gone = label(first, 0).equals("Subway") ? "com.kiloo.subwaysurf" : "com.supercell.clashofclans";
		String kept = gone.equals("com.kiloo.subwaysurf") ? "com.supercell.clashofclans" : "com.kiloo.subwaysurf";
		// Deleting the package and clearing its icon stand for an uninstall between launches.
		shadowOf(packageManager()).deletePackage(gone);
		shadowOf(packageManager()).setApplicationIcon(gone, null);

		// After relaunch the grid and the list used for taps drop the same game, giving one game
		// plus the blank cell. Tapping cell 0 starts SpeedUpActivity for the kept package.
		XLGameAccMainActivity activity = launch();
		assertEquals(2, cells(activity));
		GridView grid = (GridView) activity.findViewById(R.id.selectApps);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SpeedUpActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(kept, intent.getStringExtra("packageName"));
	}

	@Test
	public void popupHelpShowsAndCloses() {
		XLGameAccMainActivity activity = launch();
		clickPopupItem(activity, R.id.help_layout);
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		help.findViewById(R.id.button).performClick();
		assertFalse(help.isShowing());
	}

	@Test
	public void settingsShowVersionAndKeepTheExitOption() {
		XLGameAccMainActivity main = launch();
		clickPopupItem(main, R.id.setting_layout);
		SettingsActivity settings = startNext(main, SettingsActivity.class);
		assertEquals("1.0", ((TextView) settings.findViewById(R.id.version)).getText().toString());
		// Clicking the checkbox stores setting_rom as true in the xlgame preferences.
		click(settings, R.id.selfexit_checkbox_selector);
		assertTrue(settings.getSharedPreferences("xlgame", 0).getBoolean("setting_rom", false));
		click(settings, R.id.back_btn);
		assertTrue(settings.isFinishing());

		// A new SettingsActivity reads the stored preference back into the checkbox.
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.selfexit_checkbox_selector)).isChecked());
	}

	@Test
	public void backTwiceExits() {
		XLGameAccMainActivity activity = launch();
		// The first back press only warns with a toast; the second, sent right after, finishes the
		// screen and kills the process.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次后退键退出应用程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
