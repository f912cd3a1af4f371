/*
 * Enables the disconnect activity's seek bar while the switch is checked and disables it when
 * unchecked, so the slider can only be moved with the feature on.
 */
package com.brinoto.jyou.watch.activity.setting;

import android.widget.CompoundButton;

class SettingDisconnectListener implements CompoundButton.OnCheckedChangeListener {

	final SettingDisconnectActivity activity;

	SettingDisconnectListener(SettingDisconnectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			activity.seekBar.setEnabled(true);
		} else {
			activity.seekBar.setEnabled(false);
		}

	}

}
