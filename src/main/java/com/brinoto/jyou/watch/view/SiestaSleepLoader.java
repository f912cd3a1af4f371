/*
 * Sets siestaView.sleepSeconds from getTodayDeepSleepTime for its userNetId without posting a
 * redraw, unlike SiestaDataRunnable.
 */
package com.brinoto.jyou.watch.view;

import com.brinoto.jyou.watch.db.HealthDataQuery;

class SiestaSleepLoader implements Runnable {
	final MyStateSiestaSleepView siestaView;

	SiestaSleepLoader(MyStateSiestaSleepView view) {
		siestaView = view;
	}

	public void run() {
		siestaView.sleepSeconds = HealthDataQuery
				.getTodayDeepSleepTime(siestaView.userNetId);
	}
}
