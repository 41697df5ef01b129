/*
 * Shows no layout of its own: on creation it registers with the application, opens a share chooser
 * with a plain-text line containing the app's label, then finishes at once so only the chooser
 * stays.
 */
package com.cyvolio.jsq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyvolio.jsq.XlGameAccApplication;

/**
 * 分享：opens the system share chooser with a line recommending the app, then finishes.
 */
public class ShareAppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XlGameAccApplication.INSTANCE.addActivity(this);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, "推荐你试试" + getApplicationInfo().loadLabel(getPackageManager()) + "，玩游戏前一键加速！");
		startActivity(Intent.createChooser(intent, "分享"));
		finish();
	}
}
