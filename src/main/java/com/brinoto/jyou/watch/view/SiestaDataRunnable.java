/*
 * Runs on the new thread started for the sleep-data broadcast, sets siestaView.sleepSeconds from
 * getTodayDeepSleepTime and posts a redraw from that thread.
 */
package com.brinoto.jyou.watch.view;

import com.brinoto.jyou.watch.db.HealthDataQuery;

class SiestaDataRunnable implements Runnable {
	final SiestaSleepReceiver receiver;

	SiestaDataRunnable(SiestaSleepReceiver receiver) {
		this.receiver = receiver;
	}

	public void run() {
		receiver.siestaView.sleepSeconds = HealthDataQuery.getTodayDeepSleepTime(receiver.siestaView.userNetId);
		receiver.siestaView.postInvalidate();
	}
}
