/*
 * Runs a local HTTP server for the update file and points update.url at it before each test. The
 * version it reports can be changed per test through served, and requests counts the hits. Tests
 * cover the offer dialog on launch and its two buttons, the settings check with either answer, no
 * request without a network, and the XML parser on a stub file and on a minimal document.
 */
package com.cyvolio.jsq.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.cyvolio.jsq.AppTestCase;
import com.cyvolio.jsq.R;
import com.cyvolio.jsq.activity.SettingsActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UpdateMangerTest extends AppTestCase {
	/**
	 * Sent inside the update file and only compared as text; nothing requests it.
	 */
	private static final String APK = "http://127.0.0.1/jsq.apk";
	private HttpServer server;
	/**
	 * volatile because the server's handler thread reads it while the test thread changes it.
	 */
	private volatile String served = "1.1";
	/**
	 * Incremented on the server thread and read on the test thread.
	 */
	private final AtomicInteger requests = new AtomicInteger();

	@Before
	public void serve() throws Exception {
		// Port 0 takes any free port, which is read back to build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mobile_update.xml", exchange -> {
			requests.incrementAndGet();
			byte[] body = ("<update><versioncode>" + served + "</versioncode><apkurl>" + APK + "</apkurl></update>").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// JUnit runs the superclass's @Before first, so this URL replaces the default one set in
		// newProcess.
		System.setProperty("update.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/mobile_update.xml");
	}

	@After
	public void stop() {
		// stop(0) closes at once without waiting for open exchanges.
		server.stop(0);
	}

	private static Dialog waitForUpdateDialog() throws InterruptedException {
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void launchOffersAnotherVersion() throws InterruptedException {
		Activity main = launch();
		Dialog dialog = waitForUpdateDialog();
		// button2 accepts: the dialog closes and an ACTION_VIEW intent for the apk URL is started.
		dialog.findViewById(R.id.button2).performClick();
		assertFalse(dialog.isShowing());
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(APK, view.getDataString());

		Activity again = launch();
		dialog = waitForUpdateDialog();
		// button1 declines: the dialog closes and nothing is started.
		dialog.findViewById(R.id.button1).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(again).getNextStartedActivity());

		served = "1.0";
		launch();
		// With 1.0 served, the third request is awaited, then a short real pause and idle let its
		// reply run before checking that no new dialog shows.
		waitUntil(() -> requests.get() == 3);
		Thread.sleep(300);
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void settingsCheckAnswersEitherWay() throws InterruptedException {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		click(settings, R.id.check_update_tips);
		waitForUpdateDialog().dismiss();

		served = "1.0";
		click(settings, R.id.check_update_tips);
		// When the served version gives no update, settings answers with this toast instead of a
		// dialog.
		waitUntil(() -> "当前已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void noNetworkMeansNoRequest() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, launch only toasts and the server gets no request.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		launch();
		assertEquals("当前无可用的网络", ShadowToast.getTextOfLatestToast());
		assertEquals(0, requests.get());
	}

	@Test
	public void parserReadsEveryField() throws Exception {
		// The stub file path is relative to the test's working directory.
		Update update = UpdateManger.parserUpdate(new FileInputStream("stubs/update-server/mobile_update.xml"));
		assertEquals("1.1", update.getVersioncode());
		assertEquals(1, update.getUpdatetype());
		assertEquals("http://127.0.0.1:8080/jsq.apk", update.getApkurl());
		assertEquals(4.2f, update.getApksize(), 0.001f);
		assertEquals(Arrays.asList("游戏识别更准确", "加速更快"), update.getMsgs());

		// A document with only versioncode leaves msgs null rather than an empty list.
		update = UpdateManger.parserUpdate(new ByteArrayInputStream("<update><versioncode>2</versioncode></update>".getBytes("UTF-8")));
		assertEquals("2", update.getVersioncode());
		assertNull(update.getMsgs());
	}
}
