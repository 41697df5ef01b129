/*
 * Lists user-installed apps that the main screen does not already have, lets the user tick some,
 * and saves the ticked ones to the database. onCreate wires the views, shows a spinner the user
 * cannot cancel and loads the apps on a worker thread. initData then sends LOADING_DATA_FINISH to
 * handler, which dismisses the spinner and, after 500 ms, places the search bar and attaches the
 * adapter. A search swaps in an adapter over a filtered list that holds the same AppInfo objects
 * as installedAppInfo, so ticks survive switching between the two. The finish button inserts or
 * updates each ticked app, returns result 1001 and closes the screen.
 */
package com.cyvolio.jsq.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.jsq.R;
import com.cyvolio.jsq.XlGameAccApplication;
import com.cyvolio.jsq.db.DataBaseManger;
import com.cyvolio.jsq.model.AppInfo;
import com.cyvolio.jsq.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AddAppListActivity extends Activity {
	private static final int LOADING_DATA_FINISH = 1000;
	private ListView listView;
	private ImageView back_btn;
	private Button finish_btn;
	private ImageButton search_btn;
	private EditText editText;
	private AppListAdapter adapter;
	/**
	 * Filled by initData on the worker thread and read by the UI only after handler has received
	 * LOADING_DATA_FINISH.
	 */
	private List<AppInfo> installedAppInfo;
	/**
	 * Subset of installedAppInfo holding the same objects, rebuilt on every search.
	 */
	private List<AppInfo> searchAppInfo;
	private RelativeLayout top_layout;
	private RelativeLayout search_layout;
	private ProgressDialog mpDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_gameapp);
		XlGameAccApplication.INSTANCE.addActivity(this);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		finish_btn = (Button) findViewById(R.id.finish_btn);
		search_btn = (ImageButton) findViewById(R.id.search_btn);
		listView = (ListView) findViewById(R.id.listView);
		// Tapping anywhere on a row flips its checkbox; the checkbox listener set in getView then
		// records the new state in that row's AppInfo.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("MyTest", position + "");
				CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkBox);
				checkbox.setChecked(!checkbox.isChecked());

			}
		});
		editText = (EditText) findViewById(R.id.editText);
		top_layout = (RelativeLayout) findViewById(R.id.top_layout);
		search_layout = (RelativeLayout) findViewById(R.id.search_layout);
		back_btn.setOnClickListener(listener);
		finish_btn.setOnClickListener(listener);
		search_btn.setOnClickListener(listener);
		editText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter is consumed; an empty field consumes it without
				// searching.
				if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (editText.getText().toString().length() > 0) {
						doSearchAPP(editText.getText().toString());
					}
					return true;
				}
				return false;
			}
		});
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit filters again, and clearing the field restores the full list.
				if (editText.getText().toString().length() > 0) {
					doSearchAPP(editText.getText().toString());
				} else {
					dobackInSearch();
				}
			}
		});
		showProgressDialog();
		// Loading labels and icons from the package manager runs off the main thread; the results
		// reach the UI only through handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				initData();

			}
		}).start();

	}

	private void showProgressDialog() {
		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage("正在获取已安装应用");
		mpDialog.setIndeterminate(false);
		mpDialog.setCancelable(false);
		mpDialog.show();

	}

	private void initHeight() {
		// getHeight returns 0 until top_layout has been laid out, so the measurement is taken on
		// the main thread after a 500 ms delay.
		handler.postDelayed(new Runnable() {
			public void run() {
				// The search bar's top margin is 7 px less than the top bar's height, so a bar 120
				// px tall gives a margin of 113 px and a 7 px overlap; the cast requires
				// search_layout to sit in a LinearLayout.
				int height = top_layout.getHeight() - 7;
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) search_layout.getLayoutParams();
				lp.topMargin = height;
				search_layout.setLayoutParams(lp);
				search_layout.setVisibility(View.VISIBLE);
				// With no apps the list gets no adapter, which onKeyDown treats as the full list,
				// and insertAddApp then does nothing.
				if (installedAppInfo.size() > 0) {
					adapter = new AppListAdapter(installedAppInfo);
					listView.setAdapter(adapter);
				}
			}
		}, 500);

	}

	private void initData() {
		installedAppInfo = new ArrayList<AppInfo>();
		PackageManager pckMan = getPackageManager();
		List<PackageInfo> packageInfos = Utils.getUserInstallApp(pckMan);
		for (PackageInfo packageInfo : packageInfos) {
			// Skips each package the main activity reports as already added.
			if (!XLGameAccMainActivity.isAlreadyAdded(packageInfo.packageName)) {
				AppInfo tmpInfo = new AppInfo();
				tmpInfo.setAppLabel(packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
				tmpInfo.setPkgName(packageInfo.packageName);
				Drawable lDrawableIcon = packageInfo.applicationInfo.loadIcon(getPackageManager());
				tmpInfo.setAppIcon(lDrawableIcon);
				installedAppInfo.add(tmpInfo);

			}
		}
		handler.sendEmptyMessage(LOADING_DATA_FINISH);

	}

	/**
	 * Built while the activity is constructed on the main thread, so its messages and posted
	 * runnables run on the main thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == LOADING_DATA_FINISH) {
				mpDialog.dismiss();
				initHeight();
			}
		};
	};

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.back_btn) {
				finish();
			} else if (v.getId() == R.id.search_btn) {
				// An empty field shows a prompt instead of searching.
				if (editText.getText().toString().length() > 0) {
					doSearchAPP(editText.getText().toString());
				} else {
					Toast.makeText(AddAppListActivity.this, "请输入应用名称", Toast.LENGTH_LONG).show();
				}

			} else if (v.getId() == R.id.finish_btn) {
				insertAddApp();
			}

		}
	};

	private void insertAddApp() {
		// Reads only the list of the current adapter, so after a search only ticked apps among the
		// filtered results are saved.
		if (adapter != null) {
			List<AppInfo> appinfo = adapter.getAppinfo();
			boolean flag = false;
			// The first pass only checks whether anything is ticked; if nothing is, the user is
			// asked to choose an app.
			if (appinfo != null && appinfo.size() > 0) {
				for (AppInfo info : appinfo) {
					if (info.isSelect()) {
						flag = true;
						break;
					}
				}
			}
			if (flag) {
				List<AppInfo> selectedInfo = new ArrayList<AppInfo>();
				for (AppInfo info : appinfo) {
					if (info.isSelect()) {
						selectedInfo.add(info);
					}
				}
				boolean isAddSuccess = false;
				for (AppInfo info : selectedInfo) {
					// Looks up an existing row by package name: a new package is inserted, and a
					// known one has its row, by id, rewritten with this label, package and intent
					// and "false".
					AppInfo appInfo = DataBaseManger.getInstance().getAppInfoByPackageName(info.getPkgName());
					if (appInfo == null) {
						// 原先无记录，可以添加
						DataBaseManger.getInstance().addInfo(info);
					} else {
						// 原先有记录，需更新
						DataBaseManger.getInstance().updateAppInfo(appInfo.getId(), info.getAppLabel(),
								info.getPkgName(), info.getIntent(), "false");
					}
					isAddSuccess = true;
				}
				if (isAddSuccess) {
					Toast.makeText(this, "添加应用成功！", Toast.LENGTH_SHORT).show();
					// Result code 1001 goes back to the activity that started this screen.
					setResult(1001);
					finish();
				} else {
					Toast.makeText(this, "该应用已经存在加速器游戏库中！", Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				Toast.makeText(this, "请选择要添加的应用！", Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}

	private void doSearchAPP(String appName) {
		searchAppInfo = new ArrayList<AppInfo>();
		if (installedAppInfo.size() > 0) {
			for (AppInfo appInfo : installedAppInfo) {
				// Case-insensitive substring match on the label: the query "ga" matches "Game"
				// because "game" contains "ga".
				if (appInfo.getAppLabel().toLowerCase().contains(appName.toLowerCase())) {
					searchAppInfo.add(appInfo);
				}
			}
		}
		// With no match the current list stays on screen and only a notice is shown.
		if (searchAppInfo.size() > 0) {
			adapter = new AppListAdapter(searchAppInfo);
			listView.setAdapter(adapter);
		} else {
			Toast.makeText(AddAppListActivity.this, "抱歉，未搜索到符合条件的应用", Toast.LENGTH_LONG).show();
		}
	}

	// 返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The full list is detected by comparing counts, so a search that matches every app
			// looks like the full list, and Back then closes the screen instead of leaving the
			// search.
			if (listView.getAdapter() == null
					|| listView.getAdapter().getCount() == installedAppInfo.size()) {
				return super.onKeyDown(keyCode, event);
			} else {
				dobackInSearch();
				return true;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Rebuilds the adapter over the full list; ticks made during a search remain because the
	 * AppInfo objects are shared.
	 */
	private void dobackInSearch() {
		searchAppInfo.clear();
		adapter = new AppListAdapter(installedAppInfo);
		listView.setAdapter(adapter);
	}

	/**
	 * Wraps the given list without copying it, so ticks written through the adapter land in the
	 * caller's AppInfo objects.
	 */
	class AppListAdapter extends BaseAdapter {
		private List<AppInfo> appinfo;

		public List<AppInfo> getAppinfo() {
			return appinfo;
		}

		public void setAppinfo(List<AppInfo> appinfo) {
			this.appinfo = appinfo;
		}

		public AppListAdapter(List<AppInfo> installedAppInfo) {
			this.appinfo = installedAppInfo;
		}

		@Override
		public int getCount() {
			return appinfo.size();
		}

		@Override
		public Object getItem(int position) {
			return appinfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row only when no view is recycled; a recycled row reuses the views cached
			// in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(AddAppListActivity.this).inflate(R.layout.add_appinfo_list_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(appinfo.get(position).getAppLabel());
			holder.icon.setImageDrawable(appinfo.get(position).getAppIcon());
			// The tag is updated before setChecked, so if a recycled row's old listener fires, it
			// writes the new row's own state back to the new row.
			holder.checkBox.setTag(position);
			if (appinfo.get(position).isSelect()) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Reads the row position back from the tag to find the AppInfo currently bound
					// to this checkbox.
					appinfo.get(Integer.parseInt(buttonView.getTag().toString())).setSelect(isChecked);
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches a row's views so getView avoids repeated findViewById calls.
	 */
	class ViewHolder {
		TextView name;
		ImageView icon;
		CheckBox checkBox;
	}
}
