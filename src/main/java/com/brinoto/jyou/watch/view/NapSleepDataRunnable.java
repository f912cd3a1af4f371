/*
 * Sets napView.sleepSeconds from getTodayLightSleepTime for the view's userNetId, then uses
 * postInvalidate because it runs on the thread NapSleepReceiver starts.
 */
package com.brinoto.jyou.watch.view;

import com.brinoto.jyou.watch.db.HealthDataQuery;

class NapSleepDataRunnable implements Runnable {
	final NapSleepReceiver receiver;

	NapSleepDataRunnable(NapSleepReceiver receiver) {
		this.receiver = receiver;
	}

	public void run() {
		receiver.napView.sleepSeconds = HealthDataQuery
				.getTodayLightSleepTime(receiver.napView.userNetId);
		receiver.napView.postInvalidate();
	}
}
