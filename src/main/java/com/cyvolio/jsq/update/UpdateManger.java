/*
 * Checks for a newer app build. getUpdateInfo tests connectivity, then a worker thread fetches an
 * XML file over HTTP and parses it with parserUpdate into the update field. The result is handed
 * to the UI thread, where showUpdate compares versioncode with the installed versionName. A
 * mismatch shows a dialog whose confirm button opens apkurl through an ACTION_VIEW intent. The
 * Activity lives in a static field that each getInstance call replaces, and update is written on
 * the worker thread and read later on the UI thread.
 */
package com.cyvolio.jsq.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.cyvolio.jsq.R;
import com.cyvolio.jsq.XlGameAccApplication;
import com.cyvolio.jsq.utils.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpdateManger {
	private static Activity mActivity;
	private static UpdateManger instance;
	/**
	 * Read from the system property update.url when it is set, otherwise a fixed default address.
	 */
	private String updateUrl = System.getProperty("update.url", "https://update.example/mobile_update.xml");
	private Update update;

	/**
	 * Every call swaps in the given Activity even when the instance already exists, so toasts and
	 * dialogs go to the most recent caller.
	 */
	public static UpdateManger getInstance(Activity activity) {
		mActivity = activity;
		if (instance == null) {
			instance = new UpdateManger();
		}
		return instance;
	}

	/**
	 * True only when an active network exists and reports itself available.
	 */
	private boolean detect() {
		boolean isNetworkAvailable = false;
		ConnectivityManager connectivity = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE); 
		if (connectivity != null) {  
		    NetworkInfo info = connectivity.getActiveNetworkInfo();  
		    if (info != null && info.isAvailable()) {
		    	isNetworkAvailable = true;
		    } 
		}   
		return isNetworkAvailable;
	}

	/**
	 * With no network only a short toast appears; otherwise the request runs on a new thread,
	 * because Android forbids network calls on the UI thread.
	 */
	public void getUpdateInfo(final boolean showDialog) {
		if (!detect()) {
			Toast.makeText(mActivity, "当前无可用的网络", Toast.LENGTH_SHORT).show();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					doHttpGet(showDialog);
				}
			}).start();
		}
	}

	/**
	 * Runs on the worker thread. HTTP and read errors are printed and dropped, and showUpdate is
	 * posted back with runOnUiThread because views may only be touched on the UI thread.
	 */
	private void doHttpGet(final boolean showDialog) {
		final DefaultHttpClient client = new DefaultHttpClient();  
		HttpGet getMethod = new HttpGet(updateUrl);  
		HttpResponse response;  
		try {  
			response = client.execute(getMethod);  
			HttpEntity entity = response.getEntity();  
			InputStream is  = entity.getContent();
			if (is != null) {  
				update = parserUpdate(is);
				is.close();
			}
			// The dialog step is reached only when parsing produced an Update with a download URL;
			// otherwise the method ends quietly.
			if (update != null && update.getApkurl() != null) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showUpdate(showDialog);
					}
				});
			}
		} catch (ClientProtocolException e) {  
			e.printStackTrace();
		} catch (IOException e) {  
			e.printStackTrace();  
		} finally {
			// Runs after both success and failure, releasing the client's connections.
			client.getConnectionManager().shutdown();
		}
	}

	private void showUpdate(boolean showDialog) {
		String version = getSoftVersion();
		// Any textual difference opens the dialog, whether the server version is higher or lower,
		// and a "" from getSoftVersion differs from every non-empty versioncode.
		if (!version.equals(update.getVersioncode())) {
			final Dialog dialog = new Dialog(mActivity, R.style.add_dialog);
			View layout = LayoutInflater.from(mActivity).inflate(R.layout.dialog_main_update, null);
			Button button1 = (Button)layout.findViewById(R.id.button1);
			Button button2 = (Button)layout.findViewById(R.id.button2);
			button1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			button2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(update.getApkurl()));
					mActivity.startActivity(intent);
				}
			});
			dialog.setContentView(layout);

			WindowManager.LayoutParams params = dialog.getWindow()
					.getAttributes();
			// Integer sizing: a 1080 by 1920 screen gives a 925 by 384 window, since 1080 * 6 / 7
			// rounds down to 925.
			params.width = Constant.ScreenWidth * 6 / 7;
			params.height = Constant.ScreenHeight * 1 / 5;
			params.x = 0;
			params.y = 0;
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.getWindow().setAttributes(params);
			dialog.show();
			
		} else {
			// showDialog only controls this already-up-to-date toast; the update dialog appears
			// whatever its value.
			if (showDialog)
				Toast.makeText(mActivity, "当前已是最新版本！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Walks the pull-parser events, using result to remember which wanted start tag was seen last.
	 * The next TEXT event is stored under that name and clears it. A new message list starts at
	 * updatemsg, each item text is added to it, and the list is attached when update closes. A bad
	 * number or an XML or read error stops parsing, and whatever was filled so far is returned.
	 */
	public static Update parserUpdate(InputStream inputStream) {
		Update update = null;
		if (inputStream == null) {
			return null;
		}
		try {
			String result = null;
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(inputStream, "utf-8");

			int type = parser.getEventType();

			List<String> msgs = null;
			while (type != XmlPullParser.END_DOCUMENT) {
				String tagName = parser.getName();
				switch (type) {
				case XmlPullParser.START_TAG:
					if ("update".equals(tagName)) {
						update = new Update();
					} else if ("versioncode".equals(tagName)) {
						result = "versioncode";
					} else if ("updatetype".equals(tagName)) {
						result = "updatetype";
					} else if ("apkurl".equals(tagName)) {
						result = "apkurl";
					} else if ("apksize".equals(tagName)) {
						result = "apksize";
					} else if ("updatemsg".equals(tagName)) {
						msgs = new ArrayList<String>();
						result = "updatemsg";
					} else if ("item".equals(tagName)) {
						result = "item";
					}
					break;
				case XmlPullParser.END_TAG:
					if ("update".equals(tagName)) {
						update.setMsgs(msgs);
					}
					break;
				case XmlPullParser.TEXT:
					String text = parser.getText();
					// An element with no text leaves its name pending, so the next text event,
					// even whitespace between tags, is taken as its value.
					if ("versioncode".equals(result)) {
						update.setVersioncode(text);
						result = null;
					} else if ("updatetype".equals(result)) {
						update.setUpdatetype(Integer.parseInt(text));
						result = null;
					} else if ("apkurl".equals(result)) {
						update.setApkurl(text);
						result = null;
					} else if ("apksize".equals(result)) {
						update.setApksize(Float.parseFloat(text));
						result = null;
					}else if ("item".equals(result)) {
						msgs.add(text);
						result = null;
					}
					break;
				}
				type = parser.next();
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return update;
	}
	
	/**
	 * Scans all installed packages for com.cyvolio.jsq and returns its versionName, or "" when it
	 * is not found.
	 */
	private String getSoftVersion() {
		PackageManager manager = XlGameAccApplication.INSTANCE.getPackageManager();
		List<PackageInfo> infos = manager.getInstalledPackages(0);
		if (infos != null && infos.size() > 0) {
			for (PackageInfo pack : infos) {
				if (pack.packageName.equals("com.cyvolio.jsq")) {
					return pack.versionName;
				}
			}
		}
		return "";
	}
}
