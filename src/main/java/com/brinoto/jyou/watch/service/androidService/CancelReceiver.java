/*
 * Listens for the "cancle_notification" broadcast that JYouFirstDataSyncService registers in
 * onCreate, and posts message 9 to that service's handler.
 */
package com.brinoto.jyou.watch.service.androidService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CancelReceiver extends BroadcastReceiver {
	final JYouFirstDataSyncService service;

	CancelReceiver(JYouFirstDataSyncService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("cancle_notification")) {
			service.handler.obtainMessage(9).sendToTarget();
		}
	}
}
