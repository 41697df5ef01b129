/*
 * Shows the user's game shortcuts in a draggable grid and routes taps to a speed-up screen, an
 * add-app screen, settings, share, help and feedback. On creation, and again after the add-app
 * screen returns, autoScanInstalledGames matches installed packages against a fixed set of package
 * names, inserts new matches into the database, then reloads the non-deleted rows into the static
 * mMatchedAppList. dataSourceList mirrors that list one map per app, plus a trailing "test" entry
 * drawn as the add button, so grid positions index both lists directly. Long-pressing an app shows
 * operator_layout, whose delete and uninstall callbacks act on the remembered longClickPosition.
 * The back key either hides that bar or needs two presses within waitTime to exit.
 */
package com.cyvolio.jsq.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.jsq.R;
import com.cyvolio.jsq.XlGameAccApplication;
import com.cyvolio.jsq.db.DataBaseManger;
import com.cyvolio.jsq.model.AppInfo;
import com.cyvolio.jsq.update.UpdateManger;
import com.cyvolio.jsq.utils.Constant;
import com.cyvolio.jsq.utils.Utils;
import com.cyvolio.jsq.view.DragGridView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class XLGameAccMainActivity extends Activity implements AdapterView.OnItemClickListener {
	private Button add_app_btn;
	private ImageButton add_top_btn;
	private ImageButton setting_top_btn;
	private PopupWindow mPopupWindow;
	private DragGridView gridview;
	private SelectAppAdapter appAdapter;
	private LayoutInflater mInflater;
	private LinearLayout operator_layout;
	/**
	 * Position of the last long-pressed app, set by onItemLongClick and read later by the delete
	 * and uninstall callbacks, so those callbacks act on that position and not on their own
	 * argument.
	 */
	private int longClickPosition;

	private RelativeLayout top_layout;

	private LinearLayout add_tips_layout;
	private LinearLayout setting_layout, share_layout, feedback_layout, help_layout;

	private HashSet<String> mMatchedAppSet;
	/**
	 * Static so isAlreadyAdded can read it without an instance; after each scan it holds the
	 * database rows in the same order as the grid entries.
	 */
	private static List<AppInfo> mMatchedAppList;

	/**
	 * Window in milliseconds for the second back press that exits; touchTime keeps the time of the
	 * last press that showed the toast.
	 */
	private long waitTime = 2000;
	private long touchTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xlgame_acc_main);

		XlGameAccApplication.INSTANCE.addActivity(this);

		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// The dialogs later size themselves from these values, so they must be set before any
		// dialog can open.
		Constant.ScreenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		Constant.ScreenHeight = this.getWindowManager().getDefaultDisplay().getHeight();

		// 开始初始化视图
		initMatchedAppSet();
		top_layout = (RelativeLayout) findViewById(R.id.top_layout);
		add_tips_layout = (LinearLayout) findViewById(R.id.add_tips_layout);
		operator_layout = (LinearLayout) findViewById(R.id.operator_layout);
		add_top_btn = (ImageButton) findViewById(R.id.add_top_btn);
		setting_top_btn = (ImageButton) findViewById(R.id.setting_top_btn);

		// Alpha runs from 0 to 255, so 178 leaves the bar mostly opaque.
		operator_layout.getBackground().setAlpha(178); // 70%

		add_app_btn = (Button) findViewById(R.id.add_app_btn);
		add_app_btn.setOnClickListener(listener);
		add_top_btn.setOnClickListener(listener);
		setting_top_btn.setOnClickListener(listener);

		gridview = (DragGridView) findViewById(R.id.selectApps);
		gridview.setOnItemLongClickListener(onitemLongclick);
		gridview.setOperator(operator_layout);
		gridview.setTop_layout(top_layout);

		gridview.setOnChangeListener(new DragGridView.OnChanageListener() {
			@Override
			public void onChange(int from, int to) {
				// Only redraws; the adapter reads dataSourceList by position on each getView.
				appAdapter.notifyDataSetChanged();

			}

			@Override
			public void onDelete(int form) {
				// The row stays in the database but is updated with "true" as its last argument;
				// uninstallApp deletes the row instead.
				AppInfo appInfo = XLGameAccMainActivity.mMatchedAppList.get(longClickPosition);
				DataBaseManger.getInstance().updateAppInfo(appInfo.getId(),
						appInfo.getAppLabel(),
						appInfo.getPkgName(),
						appInfo.getIntent(),
						"true");
				// Both lists lose the same index so grid positions keep matching mMatchedAppList
				// entries.
				dataSourceList.remove(longClickPosition);
				mMatchedAppList.remove(longClickPosition);
				appAdapter.notifyDataSetChanged();
				Toast.makeText(XLGameAccMainActivity.this, "移除成功！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onUninstall(int form) {
				showUninstallDialog(longClickPosition);
			}

		});

		autoScanInstalledGames(true);

		UpdateManger.getInstance(this).getUpdateInfo(false);
	}

	/**
	 * Removes the app from the database and both lists before asking the system to uninstall it,
	 * so the grid no longer shows it whatever the user decides in the system prompt.
	 */
	private void uninstallApp(int postion) {
		// 在数据库中删除
		DataBaseManger.getInstance().delete(XLGameAccMainActivity.mMatchedAppList.get(postion).getId());
		// The package name is read before the list removal below, because afterwards that index
		// may hold a different app.
		String pkgName = XLGameAccMainActivity.mMatchedAppList.get(postion).getPkgName();
		dataSourceList.remove(postion);
		mMatchedAppList.remove(longClickPosition);
		appAdapter.notifyDataSetChanged();

		// An ACTION_DELETE intent with a "package:" URI opens the system uninstall prompt for that
		// package.
		Uri packageURI = Uri.parse("package:" + pkgName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		startActivity(uninstallIntent);
	}

	// 提示卸载dialog
	private void showUninstallDialog(final int postion) {
		final Dialog dialog = new Dialog(this, R.style.add_dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_main_uninstall_app, null);
		ImageView appicon = (ImageView) view.findViewById(R.id.appicon);
		TextView name = (TextView) view.findViewById(R.id.name);
		name.setText(XLGameAccMainActivity.mMatchedAppList.get(postion).getAppLabel());
		appicon.setImageDrawable(XLGameAccMainActivity.mMatchedAppList.get(postion).getAppIcon());

		Button button1 = (Button) view.findViewById(R.id.button1);
		Button button2 = (Button) view.findViewById(R.id.button2);
		button1.setOnClickListener(new View.OnClickListener() {//取消

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		button2.setOnClickListener(new View.OnClickListener() {// 申请卸载

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						uninstallApp(postion);
					}
				});
		dialog.setContentView(view);

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// Sizes use integer arithmetic, e.g. a 1080 by 1920 screen gives a width of 6480 / 7 = 925
		// and a height of 3840 / 5 = 768 pixels.
		params.width = Constant.ScreenWidth * 6 / 7;
		params.height = Constant.ScreenHeight * 2 / 5;
		params.x = 0;
		params.y = 0;

		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}

	private void showHelpDialog() {
		final Dialog dialog = new Dialog(this, R.style.add_dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_main_help, null);
		Button button = (Button) view.findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = Constant.ScreenWidth * 6 / 7;
		params.height = Constant.ScreenHeight * 7 / 10;
		params.x = 0;
		params.y = 0;

		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}

	private void openAddAppUI() 
	{
		Intent intent = new Intent();
		intent.setClass(this, AddAppListActivity.class);
		// Request code 1000 is the one onActivityResult checks to rescan after the add-app screen
		// closes.
		startActivityForResult(intent, 1000);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000) {
			// Runs whatever the result code; flag false keeps the "new games found" dialog from
			// showing again.
			autoScanInstalledGames(false);
		}
	}

	private void openSettingsUI() 
	{
		Intent intent = new Intent();
		intent.setClass(this, SettingsActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void showPopupWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_setting_bg, null);

		// Measuring with UNSPECIFIED gives the content's natural size, which the PopupWindow
		// constructor then uses as its width and height.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		setting_layout = (LinearLayout) view.findViewById(R.id.setting_layout);
		share_layout = (LinearLayout) view.findViewById(R.id.share_layout);
		help_layout = (LinearLayout) view.findViewById(R.id.help_layout);
		feedback_layout = (LinearLayout) view.findViewById(R.id.feedback_layout);
		setting_layout.setOnClickListener(listener);
		share_layout.setOnClickListener(listener);
		help_layout.setOnClickListener(listener);
		feedback_layout.setOnClickListener(listener);

		mPopupWindow = new PopupWindow(view, view.getMeasuredWidth(), view.getMeasuredHeight());
		// With a background drawable plus outside-touchable and focusable, taps outside the popup
		// and the back key can dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.showAsDropDown(setting_top_btn);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Closing the popup first means choosing one of its entries also hides it before the
			// new screen or dialog appears.
			if (mPopupWindow != null && mPopupWindow.isShowing())
				mPopupWindow.dismiss();

			if (v.getId() == R.id.add_app_btn)
				openAddAppUI();
			else if (v.getId() == R.id.add_top_btn)
				openAddAppUI();
			else if (v.getId() == R.id.setting_top_btn)
				showPopupWindow();
			else if (v.getId() == R.id.setting_layout)
				openSettingsUI();
			else if (v.getId() == R.id.share_layout) {
				Intent intent = new Intent(XLGameAccMainActivity.this, ShareAppActivity.class);
				startActivity(intent);
			}
			else if (v.getId() == R.id.help_layout)
				showHelpDialog();
			else if (v.getId() == R.id.feedback_layout) {
				Intent intent = new Intent(XLGameAccMainActivity.this, FeedbackActivity.class);
				startActivity(intent);
			}
		}
	};

	// 被动态赋值的数据
	private List<Map<String, Object>> dataSourceList = new ArrayList<Map<String, Object>>();

	/**
	 * Serves dataSourceList to the grid; positions map one to one onto mMatchedAppList except the
	 * last, which is the add button.
	 */
	private class SelectAppAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataSourceList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataSourceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Recycled views keep their ViewHolder in the tag, so findViewById runs only when a
			// new item view is inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.select_app_gridview_item, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.ItemText);
				holder.icon = (ImageView) convertView.findViewById(R.id.ItemImage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, Object> map = dataSourceList.get(position);
			String name = map.get("item_text").toString();
			Drawable d = (Drawable) map.get("item_image");

			// "test" 表示末尾的新增按钮
			if (name.equals("test")) {
				holder.text.setText("");
				holder.icon.setImageResource(R.drawable.add_btn_click);
			}
			else {
				holder.text.setText(name);
				holder.icon.setImageDrawable(d);
			}
			return convertView;
		}

		class ViewHolder {
			TextView text;
			ImageView icon;
		}

	}

	// 预先支持的游戏包名
	private void initMatchedAppSet() {
		// A new set is built on each call; autoScanInstalledGames compares every installed package
		// against each entry.
		mMatchedAppSet = new HashSet<String>();
		mMatchedAppSet.add("com.tencent.game.SSGame");
		mMatchedAppSet.add("com.tencent.game.rhythmmaster");
		mMatchedAppSet.add("com.imangi.templerun2");
		mMatchedAppSet.add("com.tencent.peng");
		mMatchedAppSet.add("com.tencent.pao");
		mMatchedAppSet.add("com.popcap.pvz2cthdbddk");
		mMatchedAppSet.add("com.kunpo.baba");
		mMatchedAppSet.add("com.kiloo.subwaysurf");
		mMatchedAppSet.add("com.halfbrick.fruitninja");
		mMatchedAppSet.add("com.carrot.carrotfantasy");
		mMatchedAppSet.add("tencent.qqgame.happylordwvga");
		mMatchedAppSet.add("com.rovio.angrybirds");
		mMatchedAppSet.add("org.funship.findsomething");
		mMatchedAppSet.add("org.cocos2dx.FishingJoy2");
		mMatchedAppSet.add("com.yinhan.hunter.dk");
		mMatchedAppSet.add("com.locojoy.punchbox.immt_a_chs");
		mMatchedAppSet.add("sotodo.wom.cmge");
		mMatchedAppSet.add("com.tencent.hero");
		mMatchedAppSet.add("com.supercell.clashofclans");
		mMatchedAppSet.add("com.tencent.qqgame");
		mMatchedAppSet.add("com.outfit7.talkingtom");
		mMatchedAppSet.add("com.outfit7.talkingtom2");
		mMatchedAppSet.add("com.rovio.angrybirdsseasons");
		mMatchedAppSet.add("com.tencent.lian");
		mMatchedAppSet.add("com.imangi.templerun");
		mMatchedAppSet.add("org.cocos2dx.FishGame");
		mMatchedAppSet.add("org.orangenose.games");
		mMatchedAppSet.add("com.zeptolab.gamevil.ctr");
		mMatchedAppSet.add("com.disney.chukong.WMW");
		mMatchedAppSet.add("com.rovio.angrybirdsrio");
		mMatchedAppSet.add("com.og.danjiddz");
		mMatchedAppSet.add("com.popcap.pvz");
		mMatchedAppSet.add("com.hortor.pictoword");
		mMatchedAppSet.add("com.rovio.angrybirdsspace");
		mMatchedAppSet.add("com.nexon.kartriderrushplus");
		mMatchedAppSet.add("com.DefiantDev.SkiSafari");
		mMatchedAppSet.add("com.crazyhornets.MyHokageAndroid");
		mMatchedAppSet.add("air.com.forthedream.dreamworks2");
		mMatchedAppSet.add("com.lk.wzzj");
		mMatchedAppSet.add("cn.jj");
		mMatchedAppSet.add("com.ea.games.nfs13");
		mMatchedAppSet.add("mobis.vectorunit.red");
		mMatchedAppSet.add("com.bf.sgs.hdexp");
		mMatchedAppSet.add("com.pikpok.rua2");
		mMatchedAppSet.add("com.gamevil.doz.global");
		mMatchedAppSet.add("com.mango.sanguo15.zhtx.cmge");
		mMatchedAppSet.add("com.androidemu.harvemario");
		mMatchedAppSet.add("com.enfeel.birzzle");

	}

	// flag表示是否要提示
	private void autoScanInstalledGames(boolean flag) {
		PackageManager pckMan = getPackageManager();
		// Only packages returned by Utils.getUserInstallApp are considered.
		List<PackageInfo> packages = Utils.getUserInstallApp(pckMan);

		// The static list may still hold the previous scan's rows, so new matches are appended to
		// them until the list is replaced from the database below.
		if (mMatchedAppList == null)
			mMatchedAppList = new ArrayList<AppInfo>();

		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			Iterator<String> it = mMatchedAppSet.iterator();

			while (it.hasNext()) {
				String packageName = it.next();

				// Both sides are lowercased, so the match ignores case.
				if (packageInfo.packageName.toLowerCase().equals(packageName.toLowerCase())) {
					AppInfo tmpInfo = new AppInfo();
					tmpInfo.setAppLabel(packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
					tmpInfo.setPkgName(packageInfo.packageName);
					Drawable lDrawableIcon = packageInfo.applicationInfo.loadIcon(getPackageManager());
					tmpInfo.setAppIcon(lDrawableIcon);
					mMatchedAppList.add(tmpInfo);
				}
			}
		}

		int count = 0;
		// Only apps for which findAppInfoByPackageName returns false are inserted, and count
		// records how many were inserted on this pass.
		if (mMatchedAppList != null && mMatchedAppList.size() > 0) {
			for (AppInfo info : mMatchedAppList) {
				// 查看是否已经插入到数据库中了
				// 在向数据库中填入
				// 要在添加之前查询下，看看是不是存在
				if (!DataBaseManger.getInstance().findAppInfoByPackageName(info.getPkgName())) {
					count++;
					DataBaseManger.getInstance().addInfo(info);
				}

			}
		}

		// E.g. two newly matched games on first launch give count 2 and the dialog shows "2"; a
		// rescan from onActivityResult passes false and shows nothing.
		if (count > 0 && flag)// 只有手机上安装了support apps的时候才会弹出那个Dialog，并且，还要根据实际是不是在要显示的时候才够显示
		{
			showCreateDialog(count);
		}
		// The list is replaced by the database query, so the grid reflects stored rows, including
		// apps added from the add-app screen, and not just this scan.
		mMatchedAppList = DataBaseManger.getInstance().findAllAppInfosByNotDelete();
		if (mMatchedAppList != null && mMatchedAppList.size() > 0) {
			gridview.setVisibility(View.VISIBLE);
			add_tips_layout.setVisibility(View.GONE);

			dataSourceList.clear();
			// Packages that can no longer be found are dropped from both lists, so grid positions
			// stay aligned with mMatchedAppList.
			Iterator<AppInfo> iterator = mMatchedAppList.iterator();
			while (iterator.hasNext()) {
				AppInfo info = iterator.next();

				try {
					// Throws NameNotFoundException when the package is no longer installed; that
					// app is then removed from mMatchedAppList and gets no map, keeping the two
					// lists aligned.
					Drawable d = getPackageManager().getApplicationIcon(info.getPkgName());
					info.setAppIcon(d);
					Map<String, Object> itemHashMap = new HashMap<String, Object>();
					itemHashMap.put("item_image", d);
					itemHashMap.put("item_text", info.getAppLabel());

					dataSourceList.add(itemHashMap);
				} catch (PackageManager.NameNotFoundException e) {
					iterator.remove();
				}
			}
			// Must run after dataSourceList is filled, because it appends the add-button entry at
			// the end.
			initGridView();
		} else {
			initHasNoGameApps();
		}
		
	}

	/**
	 * Shows the tips layout in place of the grid when no stored apps remain.
	 */
	private void initHasNoGameApps() {
		gridview.setVisibility(View.GONE);
		add_tips_layout.setVisibility(View.VISIBLE);
	}

	private void showCreateDialog(int count) {
		final Dialog dialog = new Dialog(this, R.style.add_dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_main_insert_db, null);
		TextView textView = (TextView) view.findViewById(R.id.count);
		// Concatenating with "" turns the int into text, since setText with an int would be read
		// as a resource id.
		textView.setText(count + "");
		Button button = (Button) view.findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = Constant.ScreenWidth * 6 / 7;
		params.height = Constant.ScreenHeight * 3 / 10;
		params.x = 0;
		params.y = 0;

		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}

	private AdapterView.OnItemLongClickListener onitemLongclick = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// 最后一个点击是不给作用的
			if (position + 1 != dataSourceList.size()) {
				operator_layout.setVisibility(View.VISIBLE);
				top_layout.setVisibility(View.GONE);

				// Returning true consumes the long press so the item click does not also fire.
				longClickPosition = position;
				return true;
			}

			return false;
		}
	};

	private void initGridView() {
		// A transparent selector hides the default press highlight on grid items.
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));

		Map<String, Object> map = new HashMap<String, Object>();
		// "test" is the marker getView and the position checks use for the add button; it must
		// stay the final entry.
		map.put("item_text", "test");
		dataSourceList.add(map);

		// A fresh adapter is created on every scan and replaces the grid's previous one.
		appAdapter = new SelectAppAdapter();
		gridview.setAdapter(appAdapter);
		gridview.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> gridview, View view, int postion, long id) {
		// E.g. with three apps dataSourceList has four entries, so position 3 opens the add screen
		// and positions 0 to 2 open SpeedUpActivity for that app's package.
		if ((postion + 1) == dataSourceList.size())// 如果是点击了新增按钮
		{
			openAddAppUI();
		}
		else {
			Intent intent = new Intent(XLGameAccMainActivity.this, SpeedUpActivity.class);
			intent.putExtra("packageName", XLGameAccMainActivity.mMatchedAppList.get(postion).getPkgName());
			startActivity(intent);
		}
	}

	/**
	 * 获取当前可用内存大小
	 * 
	 * @param context
	 * @return
	 */
	private long getAvailMemory(Context context) {
		// 获取android当前可用内存大小
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// availMem is in bytes, as filled in by ActivityManager.getMemoryInfo.
		return mi.availMem;

	}

	/**
	 * 获取总内存
	 * 
	 * @param context
	 * @return
	 */
	private long getTotalMemory(Context context) {
		String memInfoFile = "/proc/meminfo";// 系统内存信息文件
		String firstLine;
		String[] fields;
		long initial_memory = 0;

		try {
			FileReader fileReader = new FileReader(memInfoFile);
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
			firstLine = bufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

			// The first line has the form "MemTotal:  2048000 kB", so splitting on runs of
			// whitespace puts the number at index 1.
			fields = firstLine.split("\\s+");

			// The 1024L literal makes the product a long, e.g. 2048000 kB gives 2097152000 bytes;
			// if reading fails the method returns 0.
			initial_memory = Integer.parseInt(fields[1]) * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte

			bufferedReader.close();

		} catch (IOException e) {

		}
		return initial_memory;

	}

	/**
	 * 结束后台进程
	 */
	public void killProcesses() {

		ActivityManager activityManager = (ActivityManager) XLGameAccMainActivity.this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				ActivityManager.RunningAppProcessInfo apinfo = list.get(i);

				String[] pkgList = apinfo.pkgList;

				// A larger importance value means a less important process, so this targets
				// processes ranked below running services and asks the system to kill each package
				// they host.
				if (apinfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
					for (int j = 0; j < pkgList.length; j++) {
						activityManager.killBackgroundProcesses(pkgList[j]);
					}
				}
			}
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// While the delete/uninstall bar is shown, back only hides it and never counts toward
			// exiting.
			if (operator_layout.getVisibility() == View.VISIBLE) {
				operator_layout.setVisibility(View.GONE);
			}
			else {
				long currentTime = System.currentTimeMillis();
				// touchTime starts at 0, so the first press always shows the toast; e.g. presses
				// at 10000 and 11500 ms differ by 1500, under 2000, so the second exits.
				if ((currentTime - touchTime) >= waitTime) {
					Toast.makeText(XLGameAccMainActivity.this, "再按一次后退键退出应用程序", Toast.LENGTH_SHORT).show();
					touchTime = currentTime;
				}
				else {
					finish();
					// After finish, the process itself is killed, which also clears the static
					// mMatchedAppList.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
			// Returning true consumes every back-key down, so the default back handling never
			// runs.
			return true;
		}
		else {
			return super.dispatchKeyEvent(event);
		}

	}
	
	/**
	 * Linear scan of the static list that ignores case and stops at the first matching package
	 * name.
	 */
	public static boolean isAlreadyAdded(String packageName){
		boolean result = false;
		for (AppInfo info : mMatchedAppList) {
			if(info.getPkgName().equalsIgnoreCase(packageName)){
				result = true;
				break;
			}
		}
		return result;
	}

}
