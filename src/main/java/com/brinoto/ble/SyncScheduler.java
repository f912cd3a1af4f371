/*
 * Classifies a sleep record by its time of day against the user's saved noon and night sleep
 * windows. It then starts a SleepDataUpdateThread with the date and a type: 3 inside the noon
 * window, 2 for night, 1 otherwise. Night records from the start time until 23:59 are dated to the
 * next day.
 */
package com.brinoto.ble;

import android.content.Context;

import com.brinoto.jyou.watch.command.SleepDataUpdateThread;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;

import java.util.Calendar;

public class SyncScheduler {
	// Converts an "HH:mm" string into seconds since midnight
	private static int translate(String time) {
		// Expects exactly "HH:mm"; for example, "22:30" gives 22*3600 + 30*60 = 81000.
		String hour = time.substring(0, 2);
		String min = time.substring(3, 5);
		return Integer.parseInt(hour) * 3600 + Integer.parseInt(min) * 60;
	}

	public static void syncData(Context ctx, String date, int count) {
		String noonStartTime = UserPreferences.getString("sleep_noon");
		String noonEndTime = UserPreferences.getString("sleep_noon_over");
		String nightStartTime = UserPreferences.getString("sleep_night");
		String nightEndTime = UserPreferences.getString("sleep_night_over");
		
		int noonStart = translate(noonStartTime);
		int noonEnd = translate(noonEndTime);
		int nightStart = translate(nightStartTime);
		
		int dayEnd = translate("23:59");
		int dayStart = translate("00:00");
		int nightEnd = translate(nightEndTime);
		Calendar c = Calendar.getInstance();
		c.setTime(AppUtil.parseDateTime(date));
		// Seconds are dropped, so 23:59:30 gives 86340 and still matches the 23:59 bound.
		int recordTime = c.get(Calendar.HOUR_OF_DAY)*3600+c.get(Calendar.MINUTE)*60;
		// Noon is checked first, so a time inside both windows counts as noon; the night window is
		// split at midnight into an evening part and an early-morning part.
		if (recordTime <= noonEnd && recordTime >= noonStart) {
			new SleepDataUpdateThread(ctx, date, count, 3).start();
		} else if(recordTime >= nightStart && recordTime<= dayEnd) {
			String next = AppUtil.getNextDay(date);
			new SleepDataUpdateThread(ctx, next, count, 2).start();
		} else if (recordTime >= dayStart && recordTime <= nightEnd){
			new SleepDataUpdateThread(ctx, date, count, 2).start();
		} else {
			new SleepDataUpdateThread(ctx, date, count, 1).start();
		}
	}
}
