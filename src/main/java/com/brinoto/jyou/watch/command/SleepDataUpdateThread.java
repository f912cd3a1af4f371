package com.brinoto.jyou.watch.command;

import android.content.Context;
import android.content.Intent;

import com.brinoto.jyou.watch.db.HealthDao;
import com.brinoto.jyou.watch.model.health.Sleep;
import com.brinoto.jyou.watch.utils.UserPreferences;

public class SleepDataUpdateThread extends Thread {
	private Context context;
	private String date;
	private int deepMinutes;
	private int lightMinutes;

	public SleepDataUpdateThread(Context context,String date, int deepMinutes, int lightMinutes){
		this.context = context;
		this.date = date;
		this.deepMinutes = deepMinutes;
		this.lightMinutes = lightMinutes;
	}
	
	/**
	 * Inserts one sleep record and broadcasts ACTION_UPDATE_SLEEP_DATA so listeners can reload.
	 * BindOID becomes the record's net user id, and the record is always stored with sync false.
	 */
	public void saveSleepRecord(String createTime, int sleepTime,
			boolean sync, String BindOID, int mDataModelTime) {
		Sleep sleep = new Sleep();
		sleep.setCreateTime(createTime);
		sleep.setSleepTime(sleepTime);
		sleep.setSleepType(mDataModelTime);
		sleep.setSync(false);
		sleep.setNetUserId(BindOID);
		HealthDao.insertSleep(sleep);
		Intent intent = new Intent("com.brinoto.jyou.ACTION_UPDATE_SLEEP_DATA");
		context.sendBroadcast(intent);
	}
	
	@Override
	public void run() {
		String oid = UserPreferences.getUserNetId();
		// An empty user id skips both the insert and the broadcast.
		if (!oid.equals("")) {
			saveSleepRecord(this.date,this.deepMinutes, false, oid, this.lightMinutes);
		}
	}

}
