/*
 * Loads one day's step values and heart records for a user on a background thread, then posts both
 * together as a ChartData to the given handler. The user id is read at construction, not when the
 * thread runs.
 */
package com.brinoto.jyou.watch.data.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brinoto.jyou.watch.db.HealthDataQuery;
import com.brinoto.jyou.watch.model.common.ChartData;
import com.brinoto.jyou.watch.utils.UserPreferences;

import java.util.ArrayList;
import java.util.Date;

public class DayStatsThread extends Thread{
	
	private HealthDataQuery mHealthDataStore;
	private Date mDate;
	private Handler mHandler;
	
	public DayStatsThread(Context context,Handler handler,Date date){
		super();
		mHandler = handler;
		mDate = date;
		mHealthDataStore = new HealthDataQuery(UserPreferences.getUserNetId());
	}

	@Override
	public void run() {
		super.run();
		int[] steps = mHealthDataStore.getStepDataByDate(mDate);
		ArrayList heartList = mHealthDataStore.getHeartDataByDate(mDate);
		Message msg = new Message();
		ChartData chartData = new ChartData();
		chartData.setValues(steps);
		chartData.setItems(heartList);
		// The receiver gets the result from msg.obj; what stays at 0, so the handler must tell
		// messages apart by type.
		msg.obj = chartData;
		mHandler.sendMessage(msg);
	}
	
	
}
