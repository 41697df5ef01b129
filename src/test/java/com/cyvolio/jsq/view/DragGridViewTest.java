/*
 * Robolectric tests for dragging apps on the main activity's grid. Setup installs two games and
 * launches the activity. The helpers send touch events at view centres through the window,
 * long-press a cell to bring up the operator bar, drop it on a target, and read labels and stored
 * records. The tests cover removal, uninstalling (cancelled, then confirmed), dropping on another
 * cell, and the back key.
 */
package com.cyvolio.jsq.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvolio.jsq.AppTestCase;
import com.cyvolio.jsq.R;
import com.cyvolio.jsq.activity.XLGameAccMainActivity;
import com.cyvolio.jsq.db.DataBaseManger;
import com.cyvolio.jsq.model.AppInfo;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DragGridViewTest extends AppTestCase {
	private XLGameAccMainActivity activity;
	private GridView grid;

	@Before
	public void launchWithGames() {
		install("com.kiloo.subwaysurf", "Subway", false);
		install("com.supercell.clashofclans", "Clash", false);
		activity = launch();
		grid = (GridView) activity.findViewById(R.id.selectApps);
	}

	/**
	 * Builds a single-pointer event at the view's centre in screen coordinates and dispatches it
	 * through the decor view, so it follows the window's normal dispatch path instead of reaching
	 * the view directly.
	 */
	private void touch(int action, View at) {
		int[] location = new int[2];
		at.getLocationOnScreen(location);
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
				location[0] + at.getWidth() / 2f, location[1] + at.getHeight() / 2f, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(event);
	}

	private void longPress(int position) {
		touch(MotionEvent.ACTION_DOWN, grid.getChildAt(position));
		// Idles the main looper for twice the long-press timeout so the long-press callback posted
		// on ACTION_DOWN fires; a 500 ms timeout would give 1000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
		// A long press must swap the top bar for the operator bar; dropOn later checks that this
		// is reversed.
		assertTrue(isShown(activity, R.id.operator_layout));
		assertFalse(isShown(activity, R.id.top_layout));
	}

	private void dropOn(View target) {
		// Moves the drag onto the target before releasing it there.
		touch(MotionEvent.ACTION_MOVE, target);
		touch(MotionEvent.ACTION_UP, target);
		// Lets posted work finish before checking that the bars have been restored.
		idle();
		assertFalse(isShown(activity, R.id.operator_layout));
		assertTrue(isShown(activity, R.id.top_layout));
	}

	private String label(int position) {
		return ((TextView) grid.getChildAt(position).findViewById(R.id.ItemText)).getText().toString();
	}

	/**
	 * Matches a record by label, then fetches it again by package name; returns null when no label
	 * matches.
	 */
	private AppInfo stored(String label) {
		for (AppInfo info : DataBaseManger.getInstance().findAllAppInfos()) {
			if (info.getAppLabel().equals(label)) {
				return DataBaseManger.getInstance().getAppInfoByPackageName(info.getPkgName());
			}
		}
		return null;
	}

	@Test
	public void dropOnRemoveHidesTheGameForGood() {
		String first = label(0);
		longPress(0);
		dropOn(activity.findViewById(R.id.remove));
		assertEquals("移除成功！", ShadowToast.getTextOfLatestToast());
		// The removal flag is stored as the string "true".
		assertEquals("true", stored(first).getIsDelete());
		assertEquals(2, grid.getAdapter().getCount());
		assertFalse(first.equals(label(0)));

		// After relaunch, no new dialog may appear and the removed game stays hidden; the record
		// count stays 2, so removal marks the record instead of deleting it.
		int dialogs = ShadowDialog.getShownDialogs().size();
		Activity next = launch();
		assertEquals(2, ((GridView) next.findViewById(R.id.selectApps)).getAdapter().getCount());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals(2, DataBaseManger.getInstance().findAllAppInfos().size());
	}

	@Test
	public void dropOnUninstallAsksThenUninstalls() {
		String first = label(0);
		longPress(0);
		dropOn(activity.findViewById(R.id.uninstall));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(first, ((TextView) dialog.findViewById(R.id.name)).getText().toString());
		// button1 closes the dialog and leaves the grid and the database unchanged.
		dialog.findViewById(R.id.button1).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(2, DataBaseManger.getInstance().findAllAppInfos().size());

		// The package name is read before confirming, because the record is deleted afterwards.
		String pkg = stored(first).getPkgName();
		longPress(0);
		dropOn(activity.findViewById(R.id.uninstall));
		// button2 confirms: the record is deleted, the grid shrinks, and a delete intent for that
		// package is started.
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		assertNull(DataBaseManger.getInstance().getAppInfoByPackageName(pkg));
		assertEquals(2, grid.getAdapter().getCount());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, intent.getAction());
		assertEquals("package:" + pkg, intent.getDataString());
	}

	@Test
	public void dropOnAnotherCellChangesNothing() {
		String first = label(0);
		longPress(0);
		// Dropping on another grid cell leaves the order, the counts and the toasts unchanged.
		dropOn(grid.getChildAt(1));
		assertEquals(first, label(0));
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(2, DataBaseManger.getInstance().findAllAppInfos().size());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void backHidesTheOperatorBar() {
		longPress(0);
		// Back while the operator bar is shown hides it, without finishing the activity or showing
		// a toast.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(isShown(activity, R.id.operator_layout));
		assertFalse(activity.isFinishing());
		assertNull(ShadowToast.getLatestToast());
	}
}
