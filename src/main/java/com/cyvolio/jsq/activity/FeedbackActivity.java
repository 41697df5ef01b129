/*
 * Takes a typed feedback message and hands it to a mail app. The back button closes the screen.
 * The send button trims the text and refuses an empty message with a toast; otherwise it opens a
 * chooser for an ACTION_SEND intent carrying a fixed subject and the text, then finishes.
 */
package com.cyvolio.jsq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyvolio.jsq.R;
import com.cyvolio.jsq.XlGameAccApplication;

/**
 * 反馈页面：the written message goes to a mail app through ACTION_SEND.
 */
public class FeedbackActivity extends Activity {
	private ImageView back_btn;
	private EditText content;
	private Button send_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		XlGameAccApplication.INSTANCE.addActivity(this);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		content = (EditText) findViewById(R.id.content);
		send_btn = (Button) findViewById(R.id.send_btn);
		back_btn.setOnClickListener(listener);
		send_btn.setOnClickListener(listener);
	}

	/**
	 * One listener serves both buttons, told apart by view id; onCreate attaches it to each.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.back_btn) {
				finish();
			} else if (v.getId() == R.id.send_btn) {
				String message = content.getText().toString().trim();
				// Trimming first makes a message of only spaces count as empty, and the screen
				// stays open for typing.
				if (message.length() == 0) {
					Toast.makeText(FeedbackActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				// message/rfc822 limits the chooser to apps that handle mail messages.
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_SUBJECT, "反馈");
				intent.putExtra(Intent.EXTRA_TEXT, message);
				startActivity(Intent.createChooser(intent, "发送反馈"));
				// The screen closes right after asking for the chooser, so only the chooser
				// remains on top.
				finish();
			}
		}
	};
}
