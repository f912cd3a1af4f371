/*
 * Fetches weekly and monthly statistics for a date on a background thread and posts them to a
 * handler packed into a RecordLists. The user id is fixed when the thread is constructed.
 */
package com.brinoto.jyou.watch.data.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brinoto.jyou.watch.db.HealthDataQuery;
import com.brinoto.jyou.watch.model.common.RecordLists;
import com.brinoto.jyou.watch.utils.LogUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;

import java.util.Date;
import java.util.List;

public class SleepFragmentThread extends Thread{
	private Handler mHandler;
	private Date mDate;
	private HealthDataQuery mHealthDataStore;
	
	public SleepFragmentThread(Context context,Handler h,Date date){
		super();
		LogUtil.logErrorWithTag("SleepFragmentThread", "SleepFragmentThread");
		mHandler = h;
		mDate = date;
		mHealthDataStore = new HealthDataQuery(UserPreferences.getUserNetId());
	}

	@Override
	public void run() {
		super.run();
		// The result is used by position: index 0 gives rows, 1 columns, 2 cells and 3 headers. A
		// list shorter than four throws, and no message is sent.
		List list = mHealthDataStore.getWeeklyAndMonthlyStats(mDate);
		RecordLists recordLists = new RecordLists();
		recordLists.setRows((List) list.get(0));
		recordLists.setColumns((List) list.get(1));
		recordLists.setCells((List) list.get(2));
		recordLists.setHeaders((List) list.get(3));
		Message msg = new Message();
		msg.obj = recordLists;
		mHandler.sendMessage(msg);
	}
}
