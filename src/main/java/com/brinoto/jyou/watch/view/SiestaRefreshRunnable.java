/*
 * Does the same work as SiestaDataRunnable, but SiestaSleepReceiver starts it for the noon-time
 * broadcast, after the noon labels have been refreshed.
 */
package com.brinoto.jyou.watch.view;

import com.brinoto.jyou.watch.db.HealthDataQuery;

class SiestaRefreshRunnable implements Runnable {
	final SiestaSleepReceiver receiver;

	SiestaRefreshRunnable(SiestaSleepReceiver receiver) {
		this.receiver = receiver;
	}

	public void run() {
		receiver.siestaView.sleepSeconds = HealthDataQuery.getTodayDeepSleepTime(receiver.siestaView.userNetId);
		receiver.siestaView.postInvalidate();
	}
}
