/*
 * Opens the share and feedback screens through the main screen's popup menu and checks the intent
 * each hands to the system chooser. chosen takes the started ACTION_CHOOSER intent and unwraps the
 * ACTION_SEND intent inside it.
 */
package com.cyvolio.jsq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.cyvolio.jsq.AppTestCase;
import com.cyvolio.jsq.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShareAndFeedbackTest extends AppTestCase {

	private static <T extends Activity> T fromPopup(int item, Class<T> type) {
		XLGameAccMainActivity main = launch();
		clickPopupItem(main, item);
		return startNext(main, type);
	}

	private static Intent chosen(Activity activity) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real intent in its EXTRA_INTENT extra.
		Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		return intent;
	}

	@Test
	public void shareOffersALineNamingTheApp() {
		ShareAppActivity share = fromPopup(R.id.share_layout, ShareAppActivity.class);
		Intent intent = chosen(share);
		assertEquals("text/plain", intent.getType());
		// The application label is expected to contain the app_name string, since the share line
		// is built from that label.
		assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).contains(share.getString(R.string.app_name)));
		assertTrue(share.isFinishing());
	}

	@Test
	public void feedbackNeedsAMessageThenSendsIt() {
		FeedbackActivity feedback = fromPopup(R.id.feedback_layout, FeedbackActivity.class);
		click(feedback, R.id.send_btn);
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		// An empty message starts nothing and leaves the screen open.
		assertNull(shadowOf(feedback).getNextStartedActivity());
		assertFalse(feedback.isFinishing());

		((EditText) feedback.findViewById(R.id.content)).setText("加速后游戏更流畅了");
		click(feedback, R.id.send_btn);
		Intent intent = chosen(feedback);
		assertEquals("反馈", intent.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text arrives exactly as typed, since it has no surrounding spaces to trim.
		assertEquals("加速后游戏更流畅了", intent.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(feedback.isFinishing());
	}
}
