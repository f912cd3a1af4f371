/*
 * Reacts to the master checkbox on the message reminder screen. Checking it marks both the ring
 * and shock choices on and enables their rows according to the activity's saveState. Unchecking it
 * greys both choices and disables both rows. It writes straight into the activity's fields.
 */
package com.brinoto.jyou.watch.activity.setting;

import android.widget.CompoundButton;

import com.aceband.jyou.R;

class MessageRemindCheckListener implements CompoundButton.OnCheckedChangeListener {
	final SettingMessageRemindActivity activity;

	MessageRemindCheckListener(SettingMessageRemindActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		if (isChecked) {
			activity.ringCheck.setBackgroundResource(R.drawable.setting_choose_on);
			activity.shockCheck.setBackgroundResource(R.drawable.setting_choose_on);
			// Both on flags are set to true here, but the else branch leaves them as they are, so
			// unchecking keeps their last values.
			activity.ringOn = true;
			activity.shockOn = true;
			// saveState 1 enables shock only, 2 ring only, and 3 both. Any other value leaves the
			// layouts unchanged.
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
			activity.shockLayout.setEnabled(false);
		}

	}
}
