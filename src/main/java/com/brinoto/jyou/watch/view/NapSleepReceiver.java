/*
 * Handles three broadcasts for a MyStateNapSleepView. The sleep-time and noon-time actions copy
 * stored label strings into the view, and the sleep-data action reloads sleepSeconds on a new
 * thread.
 */
package com.brinoto.jyou.watch.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinoto.jyou.watch.utils.UserPreferences;

class NapSleepReceiver extends BroadcastReceiver {
	final MyStateNapSleepView napView;

	NapSleepReceiver(MyStateNapSleepView view) {
		napView = view;
	}

	public void onReceive(Context ctx, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.brinoto.jyou.ACTION_UPDATE_SLEEP_TIME")) {
			// The labels are only stored here, since this method never redraws the view, so they
			// show on its next draw.
			napView.nightLabel = UserPreferences.getString("sleep_night");
			napView.nightOverLabel = UserPreferences.getString("sleep_night_over");

		}
		if (action.equals("com.brinoto.jyou.ACTION_UPDATE_NOON_TIME")) {
			napView.noonLabel = UserPreferences.getString("sleep_noon");
			napView.noonOverLabel = UserPreferences.getString("sleep_noon_over");
		}

		if (intent.getAction().equals(
				"com.brinoto.jyou.ACTION_UPDATE_SLEEP_DATA")) {
			new Thread(new NapSleepDataRunnable(this)).start();
		}
	}

}
