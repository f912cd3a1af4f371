/*
 * Feeds heart readings into dataList of a MyStateHeartViewShow, for both heart-update and
 * disconnect broadcasts.
 */
package com.brinoto.jyou.watch.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HeartShowReceiver extends BroadcastReceiver {
	final MyStateHeartViewShow showView;

	HeartShowReceiver(MyStateHeartViewShow view) {
		showView = view;
	}

	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.brinoto.jyou.ACTION_UPDATE_CURRENT_HEART")
			 ||(intent.getAction().equals("com.brinoto.jyou.ACTION_STATE_DISCONNECTED"))) {
			    // An intent without the extra reads the default 0 and clears the list, while any
			    // nonzero value is appended, so the list grows with each reading.
			    int value = intent.getIntExtra("extra_current_heart", 0);
			    if(value!=0){
			    	 showView.dataList.add(value);
			    	 showView.invalidate();
				 }else{
					     showView.dataList.clear();
					     showView.invalidate();
				 }
		}
	}
}
