/*
 * Pushes stored settings to the watch in one fixed sequence: selection state, heart reminder, step
 * goal, alarm, current time, commands 29 and 50, the noon and night sleep windows as seconds of
 * day, then sedentary time. Each value is read from UserPreferences and sent at once through the
 * strongly held WatchService, with no pause between packets. An exception stops the sequence, and
 * later packets are not sent.
 */
package com.brinoto.jyou.watch.command;

import android.content.Context;

import com.brinoto.jyou.watch.service.WatchService;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.LogUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;

public class SyncSettingsThread extends Thread {
	private WatchService mWatchService;
	private Context context;
	public SyncSettingsThread(Context context,WatchService watchService){
		this.context = context;
		this.mWatchService = watchService;
		LogUtil.logErrorWithTag("dd", "mWatchService-->>>" + mWatchService);
	}
	
	
	// 将"时:分"格式的设置（未设置时用默认值）转换为秒数
	private int toSecondsOfDay(String key,String defaultTime){
		String time = UserPreferences.getString(key);
		if ("".equals(time)) {
			time = defaultTime;
		} 
		// The limit of 2 keeps everything after the first colon in parts[1]. For example, "14:30"
		// gives 14*3600 + 30*60 = 52200. A value without a colon throws.
		String[] parts = time.split(":", 2);
		int hour = Integer.parseInt(parts[0]);
		int minute = Integer.parseInt(parts[1]);
		return hour*3600 + minute * 60;
	}
	
	@Override
	public void run() {
		int selectState = UserPreferences.getIntWithDefault("select_state", 0);
		 byte[] cmds;
		// A selection state of 0 sends nothing for this setting.
		if (selectState!=0) {
			cmds = AppUtil.buildPacket((byte) 6,0,selectState);
			mWatchService.sendBytes(cmds);
		}
		
		
		String heart = UserPreferences.getString("heart_remind");
		// The stored reminder must parse as an int; a non-numeric value throws here and ends the
		// whole sync.
		if (!heart.equals("")) {// heart is int
			cmds = AppUtil.buildPacket((byte) 1,0,Integer.parseInt(heart));
			mWatchService.sendBytes(cmds);
		}
		
		int defaultStep = 500;
		// The goal is sent as stored in either branch, and a missing value reads as 0.
		int goalStep = UserPreferences.getIntWithDefault("goal_step", 0);
		if (goalStep<defaultStep){
			cmds = AppUtil.buildPacket((byte) 3,0,goalStep);
			mWatchService.sendBytes(cmds);	
		} else {
			cmds = AppUtil.buildPacket((byte) 3,0,goalStep);
			mWatchService.sendBytes(cmds);
		}
		
		int hour = UserPreferences.getInt("watch_alarm_hour");
		int minute = UserPreferences.getInt("watch_alarm_minute");
		boolean alarmState = UserPreferences.getBoolean("watch_alarm_switch");
		// When the alarm switch is off, hour 0x19 (25) and minute 0 are sent instead of the stored
		// time.
		if (alarmState) {
			cmds = AppUtil.buildPacket((byte) 9,hour,minute);
			mWatchService.sendBytes(cmds);
		} else {
			cmds = AppUtil.buildPacket((byte) 9,0x19,0x00);
			mWatchService.sendBytes(cmds);
		}
		
		cmds = AppUtil.buildTimeFrame();
		mWatchService.sendBytes(cmds);
		cmds = AppUtil.buildPacket((byte) 29,0,0);
		mWatchService.sendBytes(cmds);
		cmds = AppUtil.buildPacket((byte) 50,0,0);
		mWatchService.sendBytes(cmds);
		
		LogUtil.logError("---> Thread Post Date execute!");
		// With the defaults, noon sends 43200 to 50400 and night sends 68400 to 28800, so an end
		// can be below its start when the window crosses midnight.
		cmds = AppUtil.buildPacket((byte) 38, 
				toSecondsOfDay("sleep_noon","12:00"), 
				toSecondsOfDay("sleep_noon_over","14:00"));
		mWatchService.sendBytes(cmds);
		cmds = AppUtil.buildPacket((byte) 39, 
				toSecondsOfDay("sleep_night","19:00"), 
				toSecondsOfDay("sleep_night_over","08:00"));
		mWatchService.sendBytes(cmds);
		
		// The sedentary time is sent with no default handling, as getInt returns it.
		int sedentary = UserPreferences.getInt("sedentary_time");
		cmds = AppUtil.buildPacket((byte) 36, 0, sedentary);
		mWatchService.sendBytes(cmds);
		
		
		
	}
}
