/*
 * Saves one sleep entry for the current user on a background thread and then broadcasts an update
 * action. run reads the net user id and passes the constructor's fields to saveSleepRecord. The
 * Context is held strongly for the broadcast.
 */
package com.brinoto.jyou.watch.command;

import android.content.Context;
import android.content.Intent;

import com.brinoto.jyou.watch.db.HealthDao;
import com.brinoto.jyou.watch.model.health.Sleep;
import com.brinoto.jyou.watch.utils.UserPreferences;

public class SleepDataUpdateThread extends Thread {
	private Context context;
	private String date;
	private int sleepTime;
	private int sleepType;

	public SleepDataUpdateThread(Context context,String date, int sleepTime, int sleepType){
		this.context = context;
		this.date = date;
		this.sleepTime = sleepTime;
		this.sleepType = sleepType;
	}
	
	/**
	 * Inserts one sleep record and broadcasts ACTION_UPDATE_SLEEP_DATA so listeners can reload.
	 * The record is stored under netUserId, always with sync false.
	 */
	public void saveSleepRecord(String createTime, int sleepTime,
			boolean sync, String netUserId, int sleepType) {
		Sleep sleep = new Sleep();
		sleep.setCreateTime(createTime);
		sleep.setSleepTime(sleepTime);
		sleep.setSleepType(sleepType);
		sleep.setSync(false);
		sleep.setNetUserId(netUserId);
		HealthDao.insertSleep(sleep);
		// The broadcast goes out only after insertSleep returns, so a receiver that reloads is
		// notified after the insert call.
		Intent intent = new Intent("com.brinoto.jyou.ACTION_UPDATE_SLEEP_DATA");
		context.sendBroadcast(intent);
	}
	
	@Override
	public void run() {
		String netUserId = UserPreferences.getUserNetId();
		// An empty net user id skips both the insert and the broadcast.
		if (!netUserId.equals("")) {
			saveSleepRecord(this.date,this.sleepTime, false, netUserId, this.sleepType);
		}
	}

}
