/*
 * Lets the user pick a midday rest window and a night sleep window on eight cyclic hour and minute
 * wheels. It restores them from stored "HH:mm" strings on create, and on commit saves them back
 * and broadcasts each window as seconds since midnight. The noon window must end after it starts
 * or nothing is saved, while the night window is stored without that check.
 */
package com.brinoto.jyou.watch.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.activity.BaseActivity;
import com.brinoto.jyou.watch.utils.NumericWheelAdapter;
import com.brinoto.jyou.watch.utils.UserPreferences;
import com.brinoto.jyou.watch.utils.WheelView;
import com.brinoto.jyou.watch.view.ActionBarListener;
import com.brinoto.jyou.watch.view.MyActionBar;

public class SettingSleepRemindActivity extends BaseActivity implements
		ActionBarListener {
	private MyActionBar actionBar;
	private int titleId;
	private WheelView noonHourWheel;
	private WheelView noonMinWheel;
	private WheelView noonOverHourWheel;
	private WheelView noonOverMinWheel;
	private WheelView sleepHourWheel;
	private WheelView sleepMinWheel;
	private WheelView sleepOverHourWheel;
	private WheelView sleepOverMinWheel;

	/**
	 * Scratch fields written by the two load methods; each call overwrites the values of the
	 * previous call.
	 */
	private String parsedHour = null;
	private String parsedMin = null;
	/**
	 * Zero-padded two-digit parts built in onLeftClick and joined into the "HH:mm" strings that
	 * are saved.
	 */
	private String noonStartHour = null;
	private String noonEndHour = null;
	private String nightStartHour = null;
	private String nightEndHour = null;
	private String noonStartMin = null;
	private String noonEndMin = null;
	private String nightStartMin = null;
	private String nightEndMin = null;

	private void setupActionBar(int titleId) {
		actionBar = (MyActionBar) findViewById(R.id.titlebar);
		actionBar.setTitle(titleId);
		actionBar.showCommit(R.drawable.commit_btn);
		actionBar.setOnActionBarListener(this);
	}

	/**
	 * Hour wheels cover 0 to 23 and minute wheels 0 to 59, each shown with two digits and cyclic,
	 * so scrolling past 23 wraps to 00. onLeftClick reads each wheel's current item directly as
	 * the hour or minute, which matches adapters that start at 0.
	 */
	private void bindWheels() {
		/*Initialize WheelView*/
		noonHourWheel = (WheelView) findViewById(R.id.sleep_noon_time_hour);
		noonHourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		noonHourWheel.setCyclic(true);

		noonMinWheel = (WheelView) findViewById(R.id.sleep_noon_time_min);
		noonMinWheel.setAdapter(new NumericWheelAdapter(0, 59,
				"%02d"));
		noonMinWheel.setCyclic(true);

		noonOverHourWheel = (WheelView) findViewById(R.id.sleep_noon_over_time_hour);
		noonOverHourWheel.setAdapter(new NumericWheelAdapter(0, 23,
				"%02d"));
		noonOverHourWheel.setCyclic(true);

		noonOverMinWheel = (WheelView) findViewById(R.id.sleep_noon_over_time_min);
		noonOverMinWheel.setAdapter(new NumericWheelAdapter(0, 59,
				"%02d"));
		noonOverMinWheel.setCyclic(true);

		sleepHourWheel = (WheelView) findViewById(R.id.sleep_time_hour);
		sleepHourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		sleepHourWheel.setCyclic(true);

		sleepMinWheel = (WheelView) findViewById(R.id.sleep_time_min);
		sleepMinWheel
				.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		sleepMinWheel.setCyclic(true);

		sleepOverHourWheel = (WheelView) findViewById(R.id.sleep_over_time_hour);
		sleepOverHourWheel.setAdapter(new NumericWheelAdapter(0, 23,
				"%02d"));
		sleepOverHourWheel.setCyclic(true);

		sleepOverMinWheel = (WheelView) findViewById(R.id.sleep_over_time_min);
		sleepOverMinWheel.setAdapter(new NumericWheelAdapter(0, 59,
				"%02d"));
		sleepOverMinWheel.setCyclic(true);
	}

	@Override
	public void onLeftClick() {
		int noonStartHourWheel = noonHourWheel.getCurrentItem();
		int noonStartMinWheel = noonMinWheel.getCurrentItem();

		// Pads single digits, e.g. 7 becomes "07", so each "HH:mm" string has a fixed width and
		// sorts in time order.
		if (noonStartHourWheel < 10) {
			noonStartHour = "0" + noonStartHourWheel;
		} else {
			noonStartHour = "" + noonStartHourWheel;
		}

		if (noonStartMinWheel < 10) {
			noonStartMin = "0" + noonStartMinWheel;
		} else {
			noonStartMin = "" + noonStartMinWheel;
		}

		int noonEndHourWheel = noonOverHourWheel.getCurrentItem();
		int noonEndMinWheel = noonOverMinWheel.getCurrentItem();

		if (noonEndHourWheel < 10) {
			noonEndHour = "0" + noonEndHourWheel;
		} else {
			noonEndHour = "" + noonEndHourWheel;
		}

		if (noonEndMinWheel < 10) {
			noonEndMin = "0" + noonEndMinWheel;
		} else {
			noonEndMin = "" + noonEndMinWheel;
		}

		String sleepNoon = noonStartHour + ":" + noonStartMin;
		String sleepNoonOver = noonEndHour + ":" + noonEndMin;
		// A plain string comparison works because both strings are zero-padded: "11:45" against
		// "13:00" first differs at the second character, where '1' < '3', so that window passes.
		// An equal or earlier end shows an error and returns before anything is stored, including
		// the night window, and the screen stays open.
		if (sleepNoon.compareTo(sleepNoonOver) >= 0) {
			Toast.makeText(this.getApplicationContext(),
					R.string.time_setting_error, Toast.LENGTH_SHORT).show();
			return;
		}
		UserPreferences.putString("sleep_noon", sleepNoon);
		UserPreferences.putString("sleep_noon_over", sleepNoonOver);
		Intent intent = new Intent("com.brinoto.jyou.ACTION_UPDATE_NOON_TIME");
		// Seconds since midnight, e.g. 13:30 gives 13*3600 + 30*60 = 48600.
		int noonStartSeconds = noonStartHourWheel * 3600 + noonStartMinWheel * 60; // start
		int noonEndSeconds = noonEndHourWheel * 3600 + noonEndMinWheel * 60; // end
		intent.putExtra("start_time", noonStartSeconds);
		intent.putExtra("end_time", noonEndSeconds);
		sendBroadcast(intent);

		int nightStartHourWheel = sleepHourWheel.getCurrentItem();
		int nightStartMinWheel = sleepMinWheel.getCurrentItem();
		int nightEndHourWheel = sleepOverHourWheel.getCurrentItem();
		int nightEndMinWheel = sleepOverMinWheel.getCurrentItem();

		if (nightStartHourWheel < 10) {
			nightStartHour = "0" + nightStartHourWheel;
		} else {
			nightStartHour = "" + nightStartHourWheel;
		}

		if (nightStartMinWheel < 10) {
			nightStartMin = "0" + nightStartMinWheel;
		} else {
			nightStartMin = "" + nightStartMinWheel;
		}

		if (nightEndHourWheel < 10) {
			nightEndHour = "0" + nightEndHourWheel;
		} else {
			nightEndHour = "" + nightEndHourWheel;
		}

		if (nightEndMinWheel < 10) {
			nightEndMin = "0" + nightEndMinWheel;
		} else {
			nightEndMin = "" + nightEndMinWheel;
		}

		// No ordering check is made here, so a window such as 22:30 to 06:30 is saved and
		// broadcast as chosen.
		String sleepNight = nightStartHour + ":" + nightStartMin;
		String sleepNightOver = nightEndHour + ":" + nightEndMin;

		UserPreferences.putString("sleep_night", sleepNight);
		UserPreferences.putString("sleep_night_over", sleepNightOver);

		Intent nightIntent = new Intent("com.brinoto.jyou.ACTION_UPDATE_SLEEP_TIME");
		int nightStartSeconds = nightStartHourWheel * 3600 + nightStartMinWheel * 60; // start
		int nightEndSeconds = nightEndHourWheel * 3600 + nightEndMinWheel * 60; // end
		nightIntent.putExtra("start_time", nightStartSeconds);
		nightIntent.putExtra("end_time", nightEndSeconds);
		sendBroadcast(nightIntent);
		// Reached only when the noon check passed, by which point both windows have been stored
		// and broadcast.
		finish();
	}

	/**
	 * Restores one hour and minute pair from the "HH:mm" string stored under key; an empty string
	 * leaves the wheels where they are. split with limit 2 gives at most two parts, and both are
	 * parsed back into wheel items, e.g. "07:05" sets items 7 and 5.
	 */
	public void loadNoonTimes(String key, WheelView hourWheel,
			WheelView minWheel) {

		String time = UserPreferences.getString(key);
		if (!time.equals("")) {
			String[] split = time.split(":", 2);
			parsedHour = split[0];
			parsedMin = split[1];
			hourWheel.setCurrentItem(Integer.parseInt(parsedHour));
			minWheel.setCurrentItem(Integer.parseInt(parsedMin));
		}
	}

	@Override
	public void onRightClick() {
		finish();
	}

	/**
	 * Behaves the same as loadNoonTimes and is used for the two night keys.
	 */
	public void loadNightTimes(String key, WheelView hourWheel,
			WheelView minWheel) {
		String time = UserPreferences.getString(key);
		if (!time.equals("")) {
			String[] split = time.split(":", 2);
			parsedHour = split[0];
			parsedMin = split[1];
			hourWheel.setCurrentItem(Integer.parseInt(parsedHour));
			minWheel.setCurrentItem(Integer.parseInt(parsedMin));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_sleep_value);
		// The wheels must be bound before the load calls below, because those calls set their
		// current items.
		bindWheels();
		// The title string resource arrives in the "ring_remind" extra and is 0 when the caller
		// sent none.
		titleId = this.getIntent()
				.getIntExtra("ring_remind", 0);
		setupActionBar(titleId);
		loadNoonTimes("sleep_noon", noonHourWheel, noonMinWheel);
		loadNoonTimes("sleep_noon_over", noonOverHourWheel, noonOverMinWheel);
		loadNightTimes("sleep_night", sleepHourWheel, sleepMinWheel);
		loadNightTimes("sleep_night_over", sleepOverHourWheel, sleepOverMinWheel);

	}

}
