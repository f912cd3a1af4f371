/*
 * Reacts to broadcasts about the watch link and to replies from a written characteristic, and
 * updates the activity that created it. Connect and disconnect set the upgrade button; a
 * disconnect also stops the scan, drops the connection and closes the activity. A changed value is
 * checked against the activity's expectedStatus to decide whether the state machine moves to
 * nextStep.
 */
package com.brinoto.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.utils.LogUtil;

public class UpgradeReceiver extends BroadcastReceiver{

	final UpgradeActivity activity;
	
	 public UpgradeReceiver(UpgradeActivity upgradeActivity){
		 this.activity = upgradeActivity;
	 }
	 
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if ("com.brinoto.jyou.ACTION_UPGRADE_BLUETOOTH_CONNECT".equals(action)) {
			LogUtil.logError("---> ACTION_UPGRADE_BLUETOOTH_CONNECT");
			activity.upgradeButton.setEnabled(true);
			activity.upgradeButton.setText(R.string.button_upgrade_text_start);
		}
		if("com.brinoto.jyou.ACTION_UPGRADE_BLUETOOTH_DISCONNECT".equals(action)){
			activity.upgradeButton.setEnabled(false);
			activity.upgradeButton.setText(R.string.upgrade_status_text);
			// The toast is skipped only when the activity's state is 8.
			if(activity.state != 8){
				Toast.makeText(context, R.string.upgrade_status_text,  Toast.LENGTH_SHORT).show();
			}
			UpgradeManager.getInstance().stopScan();
			UpgradeManager.getInstance().disconnect();
			activity.sendBroadcast(new Intent("com.brinoto.jyou.ACTION_UPDATE_WATCH_END"));
			activity.finish();
		}
		//接收同步数据接口数据
		if("com.brinoto.jyou.ACTION_CHARACTERISTIC_CHANGED".equals(action)){
			// A missing extra reads as 0, which never matches a pending status because a pending
			// expectedStatus is nonzero.
			final int value = intent.getIntExtra("extra_change_value",0);
			final String msg = activity.statusMessage(value);
			LogUtil.logError("The return message :" + msg);
			//写完后接收数据判断是否一致
			if (activity.expectedStatus != 0) {
				//校验写数据返回是否正确
				if(value == activity.expectedStatus){
					// Only a matching reply moves the state machine: state takes nextStep,
					// expectedStatus goes back to 0 (nothing pending), then the next step runs.
					activity.state = activity.nextStep;
					activity.expectedStatus = 0;
					activity.advanceStep();
				}else{
					Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
					// On a mismatch the pending check is dropped and the state is left alone, so
					// later replies are ignored until a new expectedStatus is set.
					activity.expectedStatus = 0;
				}
			}
		}
		// Write confirmations drive the next step only once the state machine has started (state
		// above 0).
		if("com.brinoto.jyou.ACTION_CHARACTERISTIC_WRITE".equals(action) && activity.state > 0){
			activity.advanceStep();
		}
	}

}
