/*
 * Updates the device scan screen from connection broadcasts. On a connected broadcast it shows the
 * stored watch name and address only if the GATT connection reports connected, otherwise it shows
 * the placeholder; in both cases it hides the progress bar and any open loading dialog. A
 * disconnected broadcast resets the screen to the placeholder, and a failed broadcast hides the
 * progress bar and shows a toast.
 */
package com.brinoto.jyou.watch.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.aceband.jyou.R;
import com.brinoto.ble.GattManager;
import com.brinoto.jyou.watch.utils.UserPreferences;

class ConnectStateReceiver extends BroadcastReceiver {
    final SerchBLEActivity activity;

    ConnectStateReceiver(SerchBLEActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.brinoto.jyou.ACTION_STATE_CONNECTED")) {
			if (GattManager.isConnected()) {
				// The address and name are read again from preferences because tapping a list item
				// stores them before the connect request is sent.
				activity.watchMac = UserPreferences
						.getString("watch_mac");
				activity.watchName = UserPreferences
						.getString("watch_name");
				activity.nameView.setText(activity.watchName);
				activity.macView.setText(activity.watchMac);
				activity.deviceImage
						.setBackgroundResource(R.drawable.setting_binding_equipment_disconnect_ic);
				activity.macView.setVisibility(View.VISIBLE);
				activity.deviceImage.setVisibility(View.VISIBLE);
			} else {
				activity.nameView.setText(R.string.assess_date);
				activity.macView.setVisibility(View.GONE);
				activity.deviceImage.setVisibility(View.GONE);
			}

			activity.progressBar.setVisibility(View.INVISIBLE);
			if (null != activity.loadingDialog && activity.loadingDialog.isShowing()) {
				activity.loadingDialog.dismiss();
			}
		}
		if (intent.getAction().equals("com.brinoto.jyou.ACTION_STATE_DISCONNECTED")) {
			activity.nameView.setText(R.string.assess_date);
			activity.macView.setVisibility(View.GONE);
			activity.deviceImage.setVisibility(View.GONE);
			activity.progressBar.setVisibility(View.INVISIBLE);
		}
		if (intent.getAction().equals("com.brinoto.jyou.ACTION_CONNECTE_FAILED")) {
			activity.progressBar.setVisibility(View.INVISIBLE);
			Toast.makeText(activity, R.string.connect_failed, Toast.LENGTH_LONG)
					.show();
		}
	}
}
