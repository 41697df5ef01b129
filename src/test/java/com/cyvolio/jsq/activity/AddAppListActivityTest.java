/*
 * Drives the add-game screen end to end. Each test opens the main screen, taps its add button,
 * starts the requested AddAppListActivity and waits for its list to load behind a progress dialog.
 * It then filters, ticks and confirms apps, delivers result code 1001 back to the main screen by
 * hand, and checks the grid's cell count and the stored rows. The tests cover text filtering,
 * empty input, back to clear a filter, re-adding a removed game, and adding packages whose names
 * begin another's.
 */
package com.cyvolio.jsq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.cyvolio.jsq.AppTestCase;
import com.cyvolio.jsq.R;
import com.cyvolio.jsq.db.DataBaseManger;
import com.cyvolio.jsq.model.AppInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AddAppListActivityTest extends AppTestCase {
	private XLGameAccMainActivity main;
	private Intent request;

	/** Opens the add screen from the main screen's add button and waits for the list. */
	private AddAppListActivity openAddScreen() throws InterruptedException {
		main = launch();
		click(main, R.id.add_top_btn);
		// peek leaves the intent queued so startNext can still take it; the copy is kept to pair
		// with the result in addByLabel.
		request = shadowOf(main).peekNextStartedActivity();
		final AddAppListActivity add = startNext(main, AddAppListActivity.class);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// The adapter is set only once loading ends, so the test polls in real time for it.
		waitUntil(() -> list(add).getAdapter() != null);
		return add;
	}

	private static ListView list(AddAppListActivity add) {
		return (ListView) add.findViewById(R.id.listView);
	}

	private static int rows(AddAppListActivity add) {
		return list(add).getAdapter().getCount();
	}

	/** Ticks the row with the label, as a tap on it would, and presses 完成. */
	private void addByLabel(AddAppListActivity add, String label) {
		ListView list = list(add);
		// Only rows with a child view can be clicked, so the loop walks the laid-out rows; with
		// these few apps every row is laid out.
		for (int i = 0; i < list.getChildCount(); i++) {
			AppInfo info = (AppInfo) list.getAdapter().getItem(i);
			if (info.getAppLabel().equals(label)) {
				list.performItemClick(list.getChildAt(i), i, i);
			}
		}
		click(add, R.id.finish_btn);
		assertEquals("添加应用成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		// The main screen receives the add screen's result only when the test hands it over, here
		// with code 1001, and the grid is then expected to include the new game.
		shadowOf(main).receiveResult(request, 1001, null);
	}

	private int cells() {
		return ((GridView) main.findViewById(R.id.selectApps)).getAdapter().getCount();
	}

	@Test
	public void filterTickAndFinishAddsToTheGrid() throws InterruptedException {
		install("com.kiloo.subwaysurf", "Subway", false);
		install("com.demo.chess", "Chess Master", false);
		install("com.demo.cards", "Card Party", false);
		AddAppListActivity add = openAddScreen();
		int all = rows(add);
		assertEquals(3, all); // the two demo apps and this app itself; the stored game is left out

		((EditText) add.findViewById(R.id.editText)).setText("chess");
		idle();
		assertEquals(1, rows(add));
		addByLabel(add, "Chess Master");
		// Three cells: Subway, Chess Master and the blank cell that follows the games.
		assertEquals(3, cells());
		// The added row is stored with isDelete "false", the flag the removed-game test sets to
		// "true".
		assertEquals("false", DataBaseManger.getInstance().getAppInfoByPackageName("com.demo.chess").getIsDelete());
	}

	@Test
	public void searchAndFinishBranches() throws InterruptedException {
		install("com.demo.chess", "Chess Master", false);
		AddAppListActivity add = openAddScreen();
		int all = rows(add);

		click(add, R.id.search_btn);
		assertEquals("请输入应用名称", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.editText)).setText("zzz");
		// The filter runs as the text changes, with no tap on search; no match gives this toast.
		assertEquals("抱歉，未搜索到符合条件的应用", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.editText)).setText("CHESS");
		assertEquals(1, rows(add));
		// Back while filtered is consumed and restores the full list instead of closing the
		// screen.
		assertTrue(add.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(all, rows(add));

		click(add, R.id.finish_btn);
		assertEquals("请选择要添加的应用！", ShadowToast.getTextOfLatestToast());
		// With nothing ticked, the screen stays open.
		assertTrue(!add.isFinishing());
	}

	@Test
	public void addingOneGameKeepsTheGameWhoseNameItStarts() throws InterruptedException {
		install("com.demo.chess2", "Chess Two", false);
		install("com.demo.chess", "Chess", false);
		addByLabel(openAddScreen(), "Chess Two");
		// The id is kept to check that later adds leave this row in place.
		int id = DataBaseManger.getInstance().getAppInfoByPackageName("com.demo.chess2").getId();
		addByLabel(openAddScreen(), "Chess");
		assertEquals(3, cells());
		assertEquals(id, DataBaseManger.getInstance().getAppInfoByPackageName("com.demo.chess2").getId());
		install("com.demo.chess_", "Chess Club", false); // '_' is no wildcard
		addByLabel(openAddScreen(), "Chess Club");
		// Four cells: three games plus the blank cell.
		assertEquals(4, cells());
		assertEquals(id, DataBaseManger.getInstance().getAppInfoByPackageName("com.demo.chess2").getId());
	}

	@Test
	public void removedGameCanBeAddedBack() throws InterruptedException {
		install("com.kiloo.subwaysurf", "Subway", false);
		main = launch();
		AppInfo game = DataBaseManger.getInstance().getAppInfoByPackageName("com.kiloo.subwaysurf");
		// Marking the game removed hides it from the grid but leaves it available on the add
		// screen; adding it back must not create a second row.
		DataBaseManger.getInstance().updateAppInfo(game.getId(), game.getAppLabel(), game.getPkgName(), game.getIntent(), "true");
		addByLabel(openAddScreen(), "Subway");
		assertEquals(2, cells());
		assertEquals(1, DataBaseManger.getInstance().findAllAppInfos().size());
	}
}
