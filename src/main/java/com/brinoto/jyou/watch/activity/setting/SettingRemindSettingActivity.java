/*
 * Edits one watch reminder: an on/off switch, a 24-hour time, a set of weekdays, and whether the
 * reminder alerts by ring, shock or both. On the first resume the stored values are loaded into
 * fields and widgets. Click and switch handlers then change them in memory, and saveSettings
 * writes them back together when the left action-bar button is pressed. The right button closes
 * without saving. Which ring/shock rows are shown, and the ring/shock choice itself, are reloaded
 * on every resume, so saveNotifyMode runs before the detail screen opens to keep the current
 * choice across the return.
 */
package com.brinoto.jyou.watch.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.activity.BaseActivity;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;
import com.brinoto.jyou.watch.view.ActionBarListener;
import com.brinoto.jyou.watch.view.MyActionBar;
import com.brinoto.jyou.watch.view.SwitchButton;

public class SettingRemindSettingActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, ActionBarListener {
	private MyActionBar actionBar;
	private int titleId;
	private SwitchButton switchButton;
	private TimePicker timePicker;
	private ImageView checkRingRemind, checkShockRemind;
	private ImageView ringRemindImage, shockRemindImage;
	/**
	 * Mirrors the switch button; it reaches preferences only through saveSettings.
	 */
	private boolean switchRemind = false;
	private RelativeLayout ringLayout, shockLayout;
	// Each day state holds the weekday number (Sunday = 1) when selected, 0 otherwise
	private int sundayState = 0;
	private int mondayState = 0;
	private int tuesdayState = 0;
	private int wednesdayState = 0;
	private int thursdayState = 0;
	private int fridayState = 0;
	private int saturdayState = 0;
	/**
	 * Ring and shock selection, filled from remind_notify_mode by refreshNotifyMode and turned
	 * back into that code by saveNotifyMode.
	 */
	private boolean ringState = false;
	private boolean shockState = false;

	private TextView sundayView;
	private TextView mondayView;
	private TextView tuesdayView;
	private TextView wednesdayView;
	private TextView thursdayView;
	private TextView fridayView;
	private TextView saturdayView;
	private TextView textAll;
	private RelativeLayout detailLayout;
	/**
	 * Last read value of save_de_info, which picks the rows refreshVisibility shows; it is re-read
	 * on each resume.
	 */
	private int saveDeState = 0;
	private boolean restored = false;

	/**
	 * The title is a string resource id taken from the launching intent, and the listener routes
	 * the two action-bar buttons to onLeftClick and onRightClick here.
	 */
	private void setupActionBar(int actionBarTitle) {
		actionBar = (MyActionBar) findViewById(R.id.titlebar);
		actionBar.setTitle(actionBarTitle);
		actionBar.showCommit(R.drawable.setting_done_icon);
		actionBar.setOnActionBarListener(this);
	}

	/**
	 * Only binds views and registers listeners; no stored values are applied until onResume runs.
	 */
	private void initViews() {
		timePicker = (TimePicker) findViewById(R.id.remind_time);
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(new RemindTimeChangeListener(
				SettingRemindSettingActivity.this));

		checkRingRemind = (ImageView) findViewById(R.id.check_ring_remind);
		checkShockRemind = (ImageView) findViewById(R.id.check_shock_remind);

		ringRemindImage = (ImageView) findViewById(R.id.ring_remind_image);
		shockRemindImage = (ImageView) findViewById(R.id.shock_remind_image);
		ringRemindImage.setOnClickListener(this);
		shockRemindImage.setOnClickListener(this);

		switchButton = (SwitchButton) findViewById(R.id.swith_btn_remind1);
		// Starts unchecked; onResume applies the stored switch value on the first resume.
		switchButton.setChecked(false);
		switchButton.setOnCheckedChangeListener(this);
		ringLayout = (RelativeLayout) findViewById(R.id.ring_layout);
		shockLayout = (RelativeLayout) findViewById(R.id.shock_layout);
		detailLayout = (RelativeLayout) findViewById(R.id.detail_text);
		detailLayout.setOnClickListener(this);
		textAll = (TextView) findViewById(R.id.text_all);

		sundayView = (TextView) findViewById(R.id.sunday);
		mondayView = (TextView) findViewById(R.id.monday);
		tuesdayView = (TextView) findViewById(R.id.tuesday);
		wednesdayView = (TextView) findViewById(R.id.wednesday);
		thursdayView = (TextView) findViewById(R.id.thursday);
		fridayView = (TextView) findViewById(R.id.friday);
		saturdayView = (TextView) findViewById(R.id.Saturday);
		sundayView.setOnClickListener(this);
		mondayView.setOnClickListener(this);
		tuesdayView.setOnClickListener(this);
		wednesdayView.setOnClickListener(this);
		thursdayView.setOnClickListener(this);
		fridayView.setOnClickListener(this);
		saturdayView.setOnClickListener(this);
	}

	@Override
	public void onLeftClick() {
		// Clearing focus before saveSettings applies any number still being typed into the picker,
		// so getCurrentHour and getCurrentMinute read it.
		AppUtil.hideKeyboard(this, this.getWindow().getDecorView());
		timePicker.clearFocus();
		saveSettings();
		finish();
	}

	/**
	 * Toggles one day: a zero state becomes that day's weekday number with the "on" background,
	 * and any nonzero state goes back to 0. For example, clicking Tuesday twice goes 0 to 3 to 0.
	 * Ids that are not day views match no case and change nothing, which lets onClick pass every
	 * clicked id here.
	 */
	public void updateDayState(int id) {
		switch (id) {

		case R.id.sunday:
			if (sundayState == 0) {
				sundayState = 1;
				sundayView
						.setBackgroundResource(R.drawable.setting_remind_select_sun_button_on);
			} else {
				sundayState = 0;
				sundayView
						.setBackgroundResource(R.drawable.setting_remind_select_sun_button);
			}
			break;
		case R.id.monday:
			if (mondayState == 0) {
				mondayState = 2;
				mondayView
						.setBackgroundResource(R.drawable.setting_remind_select_week_button_on);
			} else {
				mondayState = 0;
				mondayView
						.setBackgroundResource(R.drawable.setting_remind_select_week_button);
			}
			break;
		case R.id.tuesday:
			if (tuesdayState == 0) {
				tuesdayState = 3;
				tuesdayView
						.setBackgroundResource(R.drawable.setting_remind_select_week_button_on);
			} else {
				tuesdayState = 0;
				tuesdayView
						.setBackgroundResource(R.drawable.setting_remind_select_week_button);
			}
			break;
		case R.id.wednesday:
			if (wednesdayState == 0) {
				wednesdayState = 4;
				wednesdayView
						.setBackgroundResource(R.drawable.setting_remind_select_week_button_on);
			} else {
				wednesdayState = 0;
				wednesdayView
						.setBackgroundResource(R.drawable.setting_remind_select_week_button);
			}
			break;
		case R.id.thursday:
			if (thursdayState == 0) {
				thursdayState = 5;
				thursdayView
						.setBackgroundResource(R.drawable.setting_remind_select_week_button_on);

			} else {
				thursdayState = 0;
				thursdayView
						.setBackgroundResource(R.drawable.setting_remind_select_week_button);

			}
			break;
		case R.id.friday:
			if (fridayState == 0) {
				fridayState = 6;
				fridayView
						.setBackgroundResource(R.drawable.setting_remind_select_week_button_on);
			} else {
				fridayState = 0;
				fridayView
						.setBackgroundResource(R.drawable.setting_remind_select_week_button);
			}
			break;
		case R.id.Saturday:
			if (saturdayState == 0) {
				saturdayState = 7;
				saturdayView
						.setBackgroundResource(R.drawable.setting_remind_select_sat_button_on);

			} else {
				saturdayState = 0;
				saturdayView
						.setBackgroundResource(R.drawable.setting_remind_select_sat_button);
			}
			break;
		}

	}

	@Override
	public void onRightClick() {
		// Closes without calling saveSettings, so switch, time and day edits are dropped; a
		// ring/shock choice already stored by a detail click stays stored.
		AppUtil.hideKeyboard(this.getApplicationContext(), this.getWindow()
				.getDecorView());
		finish();

	}

	/**
	 * save_de_info 1 shows only the shock row, 2 only the ring row, and 3 (the default when unset)
	 * both. Any other value leaves visibility as it was.
	 */
	public void refreshVisibility() {
		saveDeState = UserPreferences.getIntWithDefault("save_de_info", 3);
		if (saveDeState == 1) {
			ringLayout.setVisibility(View.GONE);
			findViewById(R.id.linear_imageView).setVisibility(View.GONE);
			shockLayout.setVisibility(View.VISIBLE);
		} else if (saveDeState == 2) {
			ringLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.linear_imageView).setVisibility(View.GONE);
			shockLayout.setVisibility(View.GONE);

		} else if (saveDeState == 3) {
			ringLayout.setVisibility(View.VISIBLE);
			shockLayout.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Decodes remind_notify_mode: 1 is shock only, 2 ring only, 3 both, and 0 (the default)
	 * neither. For 0 only the checkmarks are reset, and ringState and shockState keep their
	 * current values; unknown codes change nothing.
	 */
	public void refreshNotifyMode() {

		int notifyMode = UserPreferences.getIntWithDefault(
				"remind_notify_mode", 0);
		switch (notifyMode) {
		case 1:
			checkRingRemind.setBackgroundResource(R.drawable.setting_choose);
			checkShockRemind
					.setBackgroundResource(R.drawable.setting_choose_on);
			ringState = false;
			shockState = true;
			break;
		case 2:
			checkRingRemind
					.setBackgroundResource(R.drawable.setting_choose_on);
			checkShockRemind.setBackgroundResource(R.drawable.setting_choose);
			ringState = true;
			shockState = false;
			break;
		case 3:
			checkRingRemind
					.setBackgroundResource(R.drawable.setting_choose_on);
			checkShockRemind
					.setBackgroundResource(R.drawable.setting_choose_on);
			ringState = true;
			shockState = true;
			break;
		case 0:
			checkRingRemind.setBackgroundResource(R.drawable.setting_choose);
			checkShockRemind.setBackgroundResource(R.drawable.setting_choose);
			break;
		default:
			break;
		}
	}

	/**
	 * The four tests cover every ring/shock combination, so exactly one code is always written;
	 * for example, ring on with shock off stores 2.
	 */
	public void saveNotifyMode() {
		if (!ringState && shockState) {
			UserPreferences
					.putInt("remind_notify_mode", 1);
		} else if (ringState && !shockState) {
			UserPreferences
					.putInt("remind_notify_mode", 2);
		} else if (ringState && shockState) {
			UserPreferences
					.putInt("remind_notify_mode", 3);
		} else if (!ringState && !shockState) {
			UserPreferences
					.putInt("remind_notify_mode", 0);
		}
	}

	/**
	 * Reads the same two keys saveSettings writes, with the minute key spelled as it is there.
	 */
	public void restoreTime() {
		int hour = UserPreferences
				.getInt("remind_time_hour");
		int minute = UserPreferences
				.getInt("remind_time_mintues");

		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);

	}

	/**
	 * Expects the seven comma-separated fields that saveSettings writes, Sunday first, and counts
	 * a day as selected only when its field equals its weekday number. For example,
	 * "1,0,0,4,0,0,0" selects Sunday and Wednesday. An empty string leaves every day state and
	 * background untouched.
	 */
	public void restoreDays() {
		String dayString = UserPreferences
				.getString("remind_day");
		if (!"".equals(dayString)) {
			String[] days = dayString.split(",");
			if (days[0].equals("1")) {
				sundayView
						.setBackgroundResource(R.drawable.setting_remind_select_sun_button_on);

				sundayState = 1;
			} else {
				sundayState = 0;
				sundayView
						.setBackgroundResource(R.drawable.setting_remind_select_sun_button);
			}
			if (days[1].equals("2")) {
				mondayState = 2;
				mondayView
						.setBackgroundResource(R.drawable.setting_remind_select_week_button_on);
			} else {
				mondayState = 0;
				mondayView
						.setBackgroundResource(R.drawable.setting_remind_select_week_button);
			}
			if (days[2].equals("3")) {
				tuesdayState = 3;
				tuesdayView
						.setBackgroundResource(R.drawable.setting_remind_select_week_button_on);
			} else {
				tuesdayState = 0;
				tuesdayView
						.setBackgroundResource(R.drawable.setting_remind_select_week_button);
			}
			if (days[3].equals("4")) {
				wednesdayState = 4;
				wednesdayView
						.setBackgroundResource(R.drawable.setting_remind_select_week_button_on);
			} else {
				wednesdayState = 0;
				wednesdayView
						.setBackgroundResource(R.drawable.setting_remind_select_week_button);
			}
			if (days[4].equals("5")) {
				thursdayState = 5;
				thursdayView
						.setBackgroundResource(R.drawable.setting_remind_select_week_button_on);
			} else {
				thursdayState = 0;
				thursdayView
						.setBackgroundResource(R.drawable.setting_remind_select_week_button);
			}
			if (days[5].equals("6")) {
				fridayState = 6;
				fridayView
						.setBackgroundResource(R.drawable.setting_remind_select_week_button_on);
			} else {
				fridayState = 0;
				fridayView
						.setBackgroundResource(R.drawable.setting_remind_select_week_button);
			}
			if (days[6].equals("7")) {
				saturdayState = 7;
				saturdayView
						.setBackgroundResource(R.drawable.setting_remind_select_sat_button_on);
			} else {
				saturdayState = 0;
				saturdayView
						.setBackgroundResource(R.drawable.setting_remind_select_sat_button);
			}
		}
	}

	/**
	 * Writes the switch, the ring/shock code, the time and the days as one step. The day string is
	 * built Sunday to Saturday with 0 for unselected days, so Monday and Friday give
	 * "0,2,0,0,0,6,0", the layout restoreDays parses.
	 */
	public void saveSettings() {
		UserPreferences.putBoolean("remind_switch_status",
				switchRemind);
		saveNotifyMode();
		int currentHour = timePicker.getCurrentHour();
		int currentMinute = timePicker.getCurrentMinute();

		UserPreferences.putInt("remind_time_hour",
				currentHour);
		UserPreferences.putInt("remind_time_mintues",
				currentMinute);

		String remindDay = sundayState + "," + mondayState + ","
				+ tuesdayState + "," + wednesdayState + "," + thursdayState
				+ "," + fridayState + "," + saturdayState;
		UserPreferences.putString("remind_day", remindDay);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.swith_btn_remind1:
			// Turning the reminder on also selects shock, so an enabled reminder has an alert way;
			// turning it off leaves the ring/shock choice as it is.
			if (isChecked) {
				switchRemind = true;
				shockState = true;
				checkShockRemind
						.setBackgroundResource(R.drawable.setting_choose_on);
			} else {
				switchRemind = false;
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Applies any typed picker value before the click changes anything else.
		timePicker.clearFocus();
		switch (v.getId()) {
		case R.id.ring_remind_image:
			if (!ringState) {
				checkRingRemind
						.setBackgroundResource(R.drawable.setting_choose_on);
				ringState = true;
			} else {
				checkRingRemind.setBackgroundResource(R.drawable.setting_choose);
				ringState = false;
				// At least one reminder way must stay selected; fall back to shock
				if (!ringState && !shockState) {
					checkShockRemind
							.setBackgroundResource(R.drawable.setting_choose_on);
					Toast.makeText(getApplicationContext(),
							R.string.choose_reminder_way_shock,
							Toast.LENGTH_SHORT).show();
					shockState = true;
				}
			}
			break;
		case R.id.shock_remind_image:
			if (!shockState) {
				checkShockRemind
						.setBackgroundResource(R.drawable.setting_choose_on);
				shockState = true;
			} else {
				checkShockRemind
						.setBackgroundResource(R.drawable.setting_choose);
				shockState = false;
				// Deselecting shock while ring is off is undone at once, so shock can only be
				// turned off while ring is on.
				if (!ringState && !shockState) {
					checkShockRemind
							.setBackgroundResource(R.drawable.setting_choose_on);
					Toast.makeText(getApplicationContext(),
							R.string.choose_reminder_way_shock,
							Toast.LENGTH_SHORT).show();
					shockState = true;
				}
			}
			break;
		case R.id.detail_text:
			// The choice is stored first because onResume reloads it from preferences when this
			// screen returns; without this, the unsaved ring/shock selection would be replaced by
			// the old stored one.
			saveNotifyMode();
			Intent intent = new Intent();
			intent.setClass(this, SettingEditDetail.class);
			// Passes the title resource and the "detail_one" marker to the detail screen.
			intent.putExtra("ring_remind", R.string.remind_all);
			intent.putExtra("detail", "detail_one");
			startActivity(intent);
			break;
		default:
			break;
		}
		// Every click reaches here, including the ring, shock and detail rows; only day-view ids
		// change anything.
		updateDayState(v.getId());

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_remind_value);
		// Resource id for the title; it is 0 if the extra is missing.
		titleId = this.getIntent().getIntExtra("ring_remind", 0);
		setupActionBar(titleId);
		initViews();
	}

	/**
	 * The switch, time and days are loaded from preferences on the first resume only, so edits not
	 * yet committed survive a return from the detail screen. The rest reloads on each resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!restored) {
			boolean remindSwitch = UserPreferences
					.getBoolean("remind_switch_status");
			switchButton.setChecked(remindSwitch);
			restoreTime();
			restoreDays();
			restored = true;
		}
		refreshVisibility();
		refreshNotifyMode();
		// Re-read on each resume, so the text reflects any change stored while this screen was
		// hidden.
		String detailText = UserPreferences
				.getString("detail_text_first");
		textAll.setText(detailText);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

}
