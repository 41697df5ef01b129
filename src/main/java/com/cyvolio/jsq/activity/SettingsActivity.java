/*
 * Settings screen that shows the app's version name, starts an update check when its row is
 * tapped, and keeps one checkbox in step with the boolean "setting_rom" in the private "xlgame"
 * preferences. The fields are declared after onCreate but are all assigned there.
 */
package com.cyvolio.jsq.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.jsq.R;
import com.cyvolio.jsq.XlGameAccApplication;
import com.cyvolio.jsq.update.UpdateManger;

/**
 * 设置页面
 */
public class SettingsActivity extends Activity {
	private ImageView back_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		XlGameAccApplication.INSTANCE.addActivity(this);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(listener);
		tvVersion = (TextView) findViewById(R.id.version);
		selfexit_checkbox_selector = (CheckBox) findViewById(R.id.selfexit_checkbox_selector);
		PackageManager pm = getPackageManager();
		// Looks up this app's own package by its literal name; if the lookup throws, the empty
		// placeholder stays, passes the null check, and its unset version name is shown.
		PackageInfo pkgInfo = new PackageInfo();
		try {
			pkgInfo = pm.getPackageInfo("com.cyvolio.jsq", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (pkgInfo != null) {
			tvVersion.setText(pkgInfo.versionName);
		}
		check_update_tips = (LinearLayout) findViewById(R.id.check_update_tips);
		check_update_tips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the shared UpdateManger obtained with this activity and passes true to
				// getUpdateInfo.
				UpdateManger updateManger = UpdateManger.getInstance(SettingsActivity.this);
				updateManger.getUpdateInfo(true);
			}
		});
		SharedPreferences sharedPreferences = getSharedPreferences("xlgame", MODE_PRIVATE);
		// The checkbox starts from the stored value and is unticked when the key is missing.
		boolean flag = sharedPreferences.getBoolean("setting_rom", false);
		selfexit_checkbox_selector.setChecked(flag);
		selfexit_checkbox_selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences sharedPreferences = getSharedPreferences("xlgame", MODE_PRIVATE);
				// commit writes synchronously on the main thread, and its boolean result is not
				// checked.
				sharedPreferences.edit().putBoolean("setting_rom", isChecked).commit();
			}
		});
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.back_btn) {
				finish();
			}
		}
	};
	private LinearLayout check_update_tips;
	//显示版本号信息
	private TextView tvVersion;
	private CheckBox selfexit_checkbox_selector;
}
