/*
 * Sends three broadcast actions to ApkUpdateService, reading its showDownloadAction,
 * progressDialog and handler fields directly.
 */
package com.brinoto.jyou.watch.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.brinoto.jyou.watch.utils.NetworkUtil;

/**
 * Tapping the download notification shows the progress dialog again; a network coming up runs the
 * daily check, and the settings row's "check_update_version" runs it, forced when pressed.
 */
class UpdateReceiver extends BroadcastReceiver {
	final ApkUpdateService service;

	UpdateReceiver(ApkUpdateService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (service.showDownloadAction.equals(action)) {
			// Nothing is sent while progressDialog is null, so a tap that comes before the dialog
			// exists is dropped.
			if (service.progressDialog != null) {
				service.handler.obtainMessage(5).sendToTarget();
			}
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			// checkUpdate marks the day as checked, so it waits until there is a network.
			if (NetworkUtil.isNetworkConnected(context)) {
				service.checkUpdate(context, false);
			}
		} else if ("check_update_version".equals(action)) {
			// The extra defaults to false, so a sender that leaves it out gets the unforced check.
			service.checkUpdate(context, intent.getBooleanExtra("press_to_update_version", false));
		}
	}
}
