/*
 * Lets the user pick a watch alarm time on two cyclic wheels and turn the alarm on or off.
 * onCreate builds the wheels and switch, and loadAlarmTime then restores the stored hour and
 * minute. The switch listener keeps alarmOpen in step with the toggle. Both the left action-bar
 * button and the Back key run saveAlarm, which writes three preferences, broadcasts a sync request
 * and closes. Only the right button leaves without saving.
 */
package com.brinoto.jyou.watch.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.activity.BaseActivity;
import com.brinoto.jyou.watch.utils.NumericWheelAdapter;
import com.brinoto.jyou.watch.utils.UserPreferences;
import com.brinoto.jyou.watch.utils.WheelView;
import com.brinoto.jyou.watch.view.ActionBarListener;
import com.brinoto.jyou.watch.view.MyActionBar;
import com.brinoto.jyou.watch.view.SwitchButton;

public class SettingAlarmSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, ActionBarListener{
	
	private MyActionBar actionBar;
	private int titleId;                               //标题资源id
	private WheelView hourWheel;                       //小时滚轮
	private WheelView minuteWheel;                     //分钟滚轮
	private SwitchButton alarmSwitch;                  //闹钟开关按钮
	private boolean alarmOpen = false;                 //闹钟开关状态
	private boolean alarmSwitchStatus = false;         //sp中存放开关状态值
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_alarm_value);
		titleId = getIntent().getIntExtra("ring_remind", 0);
		setupTitleBar(titleId);
		initViews();
		loadAlarmTime();
	}
	
	private void setupTitleBar(int titleId) {
		actionBar = (MyActionBar) findViewById(R.id.titlebar);
		actionBar.setTitle(titleId);
		actionBar.showCommit(R.drawable.commit_btn);
		actionBar.setOnActionBarListener(this);                                 //自己定义点击事件
	}
	
	/**
	 * <p>选择时间滚轮初始化
	 */
	private void initViews() {
		hourWheel = (WheelView) findViewById(R.id.remind_time_hour);
		// The range starts at 0, so an item index equals the hour it shows; loadAlarmTime and
		// saveAlarm both rely on this.
		hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
		hourWheel.setCyclic(true);
		
		minuteWheel = (WheelView) findViewById(R.id.remind_time_min);
		// Minutes show with two digits, so 5 appears as "05". The index again equals the minute.
		minuteWheel.setAdapter(new NumericWheelAdapter(0, 59,"%02d"));
		minuteWheel.setCyclic(true);
		
		alarmSwitch = (SwitchButton) findViewById(R.id.alarm_swith_btn);
		
		alarmSwitchStatus = UserPreferences.getBoolean("watch_alarm_switch");
		
		// alarmOpen is seeded here directly. The listener is attached only afterwards, so this
		// initial setChecked does not reach onCheckedChanged.
		if(alarmSwitchStatus) {
			alarmSwitch.setChecked(true);
			alarmOpen = true;
		}else {
			alarmSwitch.setChecked(false);
			alarmOpen = false;
		}
		alarmSwitch.setOnCheckedChangeListener(this);
	}

	/**
	 * 读取闹钟时间
	 */
	public void loadAlarmTime() {
		int hour = UserPreferences.getInt("watch_alarm_hour");
		int minute = UserPreferences.getInt("watch_alarm_minute");
		
		// Must run after initViews, which creates the wheels. The stored values are used directly
		// as indexes.
		hourWheel.setCurrentItem(hour);
		minuteWheel.setCurrentItem(minute);
	}

	@Override
	public void onLeftClick() {
		saveAlarm();
	}

	@Override
	public void onRightClick() {
		finish();
	}
	
	/**
	 * <p>保存闹钟时间
	 */
	public void saveAlarm() {
		// The saved on/off state comes from alarmOpen, which onCheckedChanged keeps updated,
		// rather than from reading the switch.
		UserPreferences.putBoolean("watch_alarm_switch", alarmOpen);
		
		int hour = hourWheel.getCurrentItem();
		int minute = minuteWheel.getCurrentItem();
		UserPreferences.putInt("watch_alarm_hour", hour);
		UserPreferences.putInt("watch_alarm_minute", minute);
		
		//发广播给手表，同步更新闹钟开关及闹钟时间
		Intent alarm = new Intent("com.brinoto.jyou.ACTION_SEND_ALARM_TO_WATCH");
		// The preferences are written before the broadcast, so anything handling it can read the
		// new hour, minute and switch state.
		sendBroadcast(alarm);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnKey = false;
		// Back saves just like the confirm button. saveAlarm finishes the activity itself, so the
		// key is not passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveAlarm();
		}else{
			returnKey = super.onKeyDown(keyCode, event);
		}
		return returnKey;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked) {                            //开关打开
			alarmOpen = true;
		}else{
			alarmOpen = false;
		}
	}
}
