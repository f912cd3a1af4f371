/*
 * Confirms the upgrade-finished dialog. It sets state 8, which advanceStep does nothing for,
 * deletes the firmware file, broadcasts the update end and writes the reset command.
 */
package com.brinoto.upgrade;

import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;

class RebootDialogListener implements DialogInterface.OnClickListener {
	final UpgradeActivity activity;

	RebootDialogListener(UpgradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.state = 8;
		File file = new File(activity.firmwarePath);
		if(file.exists()){
			file.delete();
		}
		activity.sendBroadcast(new Intent("com.brinoto.jyou.ACTION_UPDATE_WATCH_END"));
		activity.sendUpgradeReset();
	}
}
