/*
 * Receives the loaded records on the handler's thread, copies four lists from the RecordLists into
 * the fragment's fields and asks the fragment to rebuild its charts.
 */
package com.brinoto.jyou.watch.dashboard;

import android.os.Handler;
import android.os.Message;

import com.brinoto.jyou.watch.model.common.RecordLists;

class DataHandler extends Handler {

	final DataCountFragment datacountFragment;

	DataHandler(DataCountFragment datacountFragment) {
		this.datacountFragment = datacountFragment;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Every message is treated as carrying a RecordLists; any other obj fails this cast.
		RecordLists rl = (RecordLists)msg.obj;
		
		datacountFragment.stepWeekData = rl.getRows();
		datacountFragment.stepMonthData = rl.getColumns();
		datacountFragment.sleepWeekData = rl.getCells();
		datacountFragment.sleepMonthData = rl.getHeaders();
		datacountFragment.buildCharts();
	}
}
