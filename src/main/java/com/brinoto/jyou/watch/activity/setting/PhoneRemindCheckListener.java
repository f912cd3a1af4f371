/*
 * Does the same as the message reminder listener, but for the phone reminder screen. Checking the
 * master box marks ring and shock on and enables rows by saveState, and unchecking greys both
 * choices and disables both rows.
 */
package com.brinoto.jyou.watch.activity.setting;

import android.widget.CompoundButton;

import com.aceband.jyou.R;

class PhoneRemindCheckListener implements CompoundButton.OnCheckedChangeListener {
	final SettingPhoneRemindActivity activity;

	PhoneRemindCheckListener(SettingPhoneRemindActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		if (isChecked) {
			activity.ringCheck.setBackgroundResource(R.drawable.setting_choose_on);
			activity.shockCheck.setBackgroundResource(R.drawable.setting_choose_on);
			// Unchecking does not reset ringOn or shockOn; only the drawables and row enablement
			// change.
			activity.ringOn = true;
			activity.shockOn = true;
			// saveState 1 enables shock only, 2 ring only, and 3 both. Other values leave the
			// layouts as they are.
			if (activity.saveState == 1) {
				activity.ringLayout.setEnabled(false);
				activity.shockLayout.setEnabled(true);
			} else if (activity.saveState == 2) {
				activity.ringLayout.setEnabled(true);
				activity.shockLayout.setEnabled(false);
			} else if (activity.saveState == 3) {
				activity.ringLayout.setEnabled(true);
				activity.shockLayout.setEnabled(true);
			}
		} else {
			activity.ringCheck.setBackgroundResource(R.drawable.setting_choose);
			activity.shockCheck.setBackgroundResource(R.drawable.setting_choose);
			activity.ringLayout.setEnabled(false);
			// Both rows are disabled whatever saveState holds.
			activity.shockLayout.setEnabled(false);
		}
	}
}
