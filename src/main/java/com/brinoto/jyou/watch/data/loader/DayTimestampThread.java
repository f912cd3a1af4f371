/*
 * Queries the sleep times for one date on a background thread and posts the raw long array to the
 * handler as msg.obj.
 */
package com.brinoto.jyou.watch.data.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brinoto.jyou.watch.db.HealthDataQuery;
import com.brinoto.jyou.watch.utils.UserPreferences;

import java.util.Date;

public class DayTimestampThread extends Thread{
	private HealthDataQuery mHealthDataStore;
	private Date mDate;
	private Handler mHandler;
	
	public DayTimestampThread(Context mContext,Handler mHandler,Date date){
		super();
		this.mHandler = mHandler;
		this.mDate = date;
		// The query is bound to the user id read here, so a user change before run is not seen.
		mHealthDataStore = new HealthDataQuery(UserPreferences.getUserNetId());
		
	}

	@Override
	public void run() {
		super.run();
		long[] sleepLongTime = mHealthDataStore.getSleepTimesByDate(mDate);
		Message msg = new Message();
		msg.obj = sleepLongTime;
		mHandler.sendMessage(msg);
	}
}
