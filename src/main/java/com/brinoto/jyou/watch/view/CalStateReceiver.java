package com.brinoto.jyou.watch.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinoto.jyou.watch.utils.AppUtil;

class CalStateReceiver extends BroadcastReceiver {
	final MyStateCalView stateView;

	CalStateReceiver(MyStateCalView view) {
		stateView = view;
	}

	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.brinoto.jyou.ACTION_UPDATE_CURRENT_STEP")) {
			// stepCount keeps the raw "data_value" (0 when absent), and calories holds its
			// toCalorieRate result for drawing.
			stateView.stepCount = intent.getIntExtra("data_value",0);
			stateView.calories = (float)AppUtil.toCalorieRate(stateView.stepCount);
			stateView.invalidate();
	    }
		if (intent.getAction().equals("com.brinoto.jyou.ACTION_STATE_DISCONNECTED")) {
			// Disconnect zeroes only calories, so stepCount keeps its last value.
			stateView.calories = 0f;
			stateView.invalidate();
	    }
	  }
	}
