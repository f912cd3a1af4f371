/*
 * Keeps a MyStateDistanceView in step with broadcasts. A step update stores the "data_value" extra
 * (0 when absent) and sets currentDistance from AppUtil.toCalorie of that value. A disconnect
 * zeroes currentDistance but leaves stepCount unchanged.
 */
package com.brinoto.jyou.watch.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinoto.jyou.watch.utils.AppUtil;

class DistanceStateReceiver extends BroadcastReceiver {
	final MyStateDistanceView stateView;

	DistanceStateReceiver(MyStateDistanceView view) {
		stateView = view;
	}

	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.brinoto.jyou.ACTION_UPDATE_CURRENT_STEP")) {
			stateView.stepCount = intent.getIntExtra(
					"data_value", 0);
			stateView.currentDistance = AppUtil
					.toCalorie(stateView.stepCount);
			stateView.invalidate();
		}
		if (intent.getAction().equals("com.brinoto.jyou.ACTION_STATE_DISCONNECTED")) {
			stateView.currentDistance = 0.0d;
			stateView.invalidate();
		}
	}
}
