/*
 * Plays a timed memory-cleaning sequence, then launches the app named by the "packageName" intent
 * extra. onCreate records available memory and starts a background thread that calls
 * ProcessUtil.killAllProcess. It schedules two tasks on one Timer: one refreshes the memory
 * readout every 250 ms, and the other, started a second later, takes four steps that reveal
 * layouts in turn. Timer threads never touch views directly; they send message codes to the
 * Handler, which does all UI work. The last step animates the card away, launches the target app a
 * second later, finishes, and toasts a speed-up percentage.
 */
package com.cyvolio.jsq.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.jsq.R;
import com.cyvolio.jsq.XlGameAccApplication;
import com.cyvolio.jsq.utils.ProcessUtil;
import com.cyvolio.jsq.view.ArcTranslateAnimation;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SpeedUpActivity extends Activity {
	ActivityManager activityManager;
	private String packageName;
	private Timer timer = new Timer();
	private int count = 0;
	private TextView clean_tips, precent;
	private LinearLayout first_layout, second_layout, third_layout,
			four_layout;
	private ImageView imageView, app_logo;
	private FrameLayout layout;

	/**
	 * before is the baseline taken in onCreate; after is re-read both on the second step and in
	 * showTips.
	 */
	private long before, after;

	/**
	 * Ticks every 250 ms: counts 1 to 3 send the matching step, and count 4 sends DISPLAY_FOUR and
	 * stops the timer.
	 */
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			count++;
			if (count == 1) {
				hanlder.sendEmptyMessage(DISPLAY_FIRST);
			} else if (count == 2) {
				hanlder.sendEmptyMessage(DISPLAY_SECOND);
			} else if (count == 3) {
				hanlder.sendEmptyMessage(DISPLAY_THIRD);
			} else {
				hanlder.sendEmptyMessage(DISPLAY_FOUR);
				// Cancelling the shared Timer also drops displayTask, so FRESH_ROM refreshes stop
				// here too.
				timer.cancel();
			}

		}
	};
	private static final int DISPLAY_FIRST = 0x1;
	private static final int DISPLAY_SECOND = 0x2;
	private static final int DISPLAY_THIRD = 0x3;
	private static final int DISPLAY_FOUR = 0x4;
	private static final int FRESH_ROM = 0x5;

	/**
	 * Built during activity construction on the main thread, so handleMessage runs on the main
	 * thread where views may be changed.
	 */
	private Handler hanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case DISPLAY_FIRST:
				second_layout.setVisibility(View.VISIBLE);

				break;
			case DISPLAY_SECOND: {
				after = getSystemAvaialbeMemorySize();
				// Float division keeps the fraction, so 5,500,000 bytes displays as "5.5".
				float precent = (after - before) / 1000f / 1000;

				// A negative difference, meaning available memory fell, is shown as 78.5 instead.
				if (precent < 0)
					precent = 78.5f;
				// Formatted with '.' whatever the locale, so parseFloat reads it back.
				DecimalFormat df2 = new DecimalFormat("###.0", new DecimalFormatSymbols(Locale.US));
				// Rounds to one decimal, e.g. 5.46 formats as "5.5" and parses back to 5.5.
				precent = Float.parseFloat(df2.format(precent));

				clean_tips.setText("已清理" + precent + "M内存");

				third_layout.setVisibility(View.VISIBLE);
				break;
			}
			case DISPLAY_THIRD:
				four_layout.setVisibility(View.VISIBLE);
				break;

			case DISPLAY_FOUR:
		
				// The set lasts 1000 ms, matching the launch delay below, so the app opens as the
				// animation ends.
				layout.startAnimation(set);
				hanlder.postDelayed(new Runnable() {

					@Override
					public void run() {
						// getLaunchIntentForPackage returns null when the package has no launcher
						// entry, which leads to the failure toast.
						if (getPackageManager().getLaunchIntentForPackage(
								packageName) != null) {
							startActivity(getPackageManager()
									.getLaunchIntentForPackage(packageName));
						} else {
							Toast.makeText(SpeedUpActivity.this, "加载失败！", Toast.LENGTH_SHORT).show();
						}

						// When "setting_rom" is true, every activity registered with the
						// application is destroyed and this process is killed after finishing.
						boolean selfExit = getSharedPreferences("xlgame",
								Activity.MODE_PRIVATE).getBoolean(
								"setting_rom", false);
						SpeedUpActivity.this.finish();

						if (selfExit) {
							XlGameAccApplication.INSTANCE.destroyActivity();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
						showTips();
					}
				}, 1000);

				break;
			case FRESH_ROM:
				precent.setText(getSystemAvaialbeMemorySize() + "/"
						+ getTotalMemory());
				// Each refresh raises the next getSystemAvaialbeMemorySize result by 20 bytes.
				dispCount++;
				break;

			}
		}
	};

	private int dispCount = 1;
	private TimerTask displayTask;
	private AnimationSet set = null;

	private void showTips() {
		after = getSystemAvaialbeMemorySize();
		// Gain as a share of total memory, e.g. 300,000,000 freed of 2,000,000,000 total gives
		// 15.0.
		float precent = ((float) (after - before) / getTotalMemory()) * 100;

		if (precent < 0)
			precent = 15.3f;

		DecimalFormat df2 = new DecimalFormat("###.0", new DecimalFormatSymbols(Locale.US));

		precent = Float.parseFloat(df2.format(precent));

		Toast toast = Toast.makeText(this, "提速" + precent + "%",
				Toast.LENGTH_LONG);

		toast.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_speedup);

		packageName = getIntent().getStringExtra("packageName");

		XlGameAccApplication.INSTANCE.addActivity(this);

		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		clean_tips = (TextView) findViewById(R.id.clean_tips);
		precent = (TextView) findViewById(R.id.precent);
		imageView = (ImageView) findViewById(R.id.imageView);
		app_logo = (ImageView) findViewById(R.id.app_logo);

		if (packageName != null) {
			try {
				Drawable d = getPackageManager().getApplicationIcon(packageName);
				app_logo.setImageDrawable(d);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		first_layout = (LinearLayout) findViewById(R.id.first_layout);
		second_layout = (LinearLayout) findViewById(R.id.second_layout);
		third_layout = (LinearLayout) findViewById(R.id.third_layout);
		four_layout = (LinearLayout) findViewById(R.id.four_layout);

		// Assumes the layout gives imageView an AnimationDrawable; it starts one second later,
		// with the stepping task.
		final AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getDrawable();

		layout = (FrameLayout) findViewById(R.id.layout);
		// false lets each child keep its own interpolator, so only the arc movement accelerates.
		set = new AnimationSet(false);

		ArcTranslateAnimation animation = new ArcTranslateAnimation(0, -400, 0,
				-400);
		animation.setInterpolator(new AccelerateInterpolator());

		// Shrinks to 20% around the top-left corner while the arc moves it 400 px up and left.
		ScaleAnimation mScaleAnimation = new ScaleAnimation(1f, 0.2f, 1f, 0.2f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		mScaleAnimation.setFillAfter(true);

		set.addAnimation(animation);
		set.addAnimation(mScaleAnimation);

		set.setDuration(1 * 1000);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the card once the arc finishes, so it stays gone after the set ends.
				layout.setVisibility(View.GONE);

			}
		});

		hanlder.postDelayed(new Runnable() {

			@Override
			public void run() {
				animationDrawable.start();
				// First tick 250 ms after this, so the second layout appears about 1.25 s after
				// onCreate.
				timer.schedule(task, 250, 250);
			}
		}, 1000);

		displayTask = new TimerTask() {
			@Override
			public void run() {
				hanlder.sendEmptyMessage(FRESH_ROM);
			}
		};

		// Taken before the kill thread starts so later differences reflect memory freed since
		// then.
		before = getSystemAvaialbeMemorySize();
		precent.setText(before + "/" + getTotalMemory());

		timer.schedule(displayTask, 1000, 250);

		new Thread(new Runnable() {
			@Override
			public void run() {
				ProcessUtil.killAllProcess(SpeedUpActivity.this);
			}
		}).start();
	}

	private long getSystemAvaialbeMemorySize() {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		
		// dispCount starts at 1, so the first reading is availMem plus 20.
		return memoryInfo.availMem + dispCount * 20;

	}

	private long getTotalMemory() {
		String memInfoFile = "/proc/meminfo";
		long initial_memory = 0;
		try {
			FileReader fileReader = new FileReader(memInfoFile);
			BufferedReader bufferedReader = new BufferedReader(
					fileReader, 8192);
			// The first /proc/meminfo line reads like "MemTotal: 2048000 kB"; token 1 times 1024
			// gives 2,097,152,000 bytes. An IOException leaves the result at 0.
			initial_memory = Integer.parseInt(
					bufferedReader.readLine().split("\\s+")[1]) * 1024L;
			bufferedReader.close();
		} catch (IOException e) {
		}

		return initial_memory;
	}

	private String formateFileSize(long size) {

		// Produces a human-readable size string such as "1.5 MB", using this context's locale.
		return Formatter.formatFileSize(this, size);
	}
}
