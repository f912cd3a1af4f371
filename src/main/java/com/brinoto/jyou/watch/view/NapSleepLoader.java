/*
 * Sets napView.sleepSeconds from getTodayLightSleepTime but, unlike NapSleepDataRunnable, requests
 * no redraw.
 */
package com.brinoto.jyou.watch.view;

import com.brinoto.jyou.watch.db.HealthDataQuery;

class NapSleepLoader implements Runnable {
	final MyStateNapSleepView napView;
	NapSleepLoader(MyStateNapSleepView view) {
		napView = view;
	}
	public void run() {
		napView.sleepSeconds = HealthDataQuery
				.getTodayLightSleepTime(napView.userNetId);
	}
}
