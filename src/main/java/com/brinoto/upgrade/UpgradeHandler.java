/*
 * Handler on the constructing thread's looper that holds the activity only weakly; its messages do
 * nothing.
 */
package com.brinoto.upgrade;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class UpgradeHandler extends Handler {

	private WeakReference  activityRef;

	public UpgradeHandler(UpgradeActivity activity) {
		super();
		activityRef = new WeakReference(activity);
	}

	@Override
	public void handleMessage(Message msg) {
	}
	
}
