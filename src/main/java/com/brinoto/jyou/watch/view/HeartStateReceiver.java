package com.brinoto.jyou.watch.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HeartStateReceiver extends BroadcastReceiver {
	final MyStateHeartView stateView;

	HeartStateReceiver(MyStateHeartView view) {
		stateView = view;
	}

	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				"com.brinoto.jyou.ACTION_UPDATE_CURRENT_HEART")) {
			int value = intent.getIntExtra("extra_current_heart", 0);
			// A reading of 0 means no heart rate: blinking goes false and the blink loop ends.
			if(value!=0){
				stateView.curHeart =value;
				 stateView.blinking = true;
				 // Start the blink thread unless one is already running
				 if(!stateView.blinkThreadRunning){
               	 // Set before the thread starts, and cleared only by HeartBlinkRunnable when its
               	 // loop ends.
               	 stateView.blinkThreadRunning = true;
               	 new Thread(stateView.updateTask).start();
               	 }
			}else{
				 stateView.curHeart = value;
				 stateView.blinking = false;
			}
			stateView.invalidate();
		}
		if (intent.getAction().equals("com.brinoto.jyou.ACTION_STATE_DISCONNECTED")) {
			stateView.curHeart = 0;
			stateView.blinking = false;
			stateView.invalidate();
		}
	}
}
