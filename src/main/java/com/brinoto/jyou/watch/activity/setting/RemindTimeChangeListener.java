/*
 * Receives time picker changes for the remind setting screen and only logs the new hour and
 * minute; it neither touches the activity nor stores the value.
 */
package com.brinoto.jyou.watch.activity.setting;

import android.widget.TimePicker;

import com.brinoto.jyou.watch.utils.LogUtil;

class RemindTimeChangeListener implements TimePicker.OnTimeChangedListener {

	final SettingRemindSettingActivity activity;

	RemindTimeChangeListener(SettingRemindSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		LogUtil.logErrorWithTag("jdoe", "---> hourofDay:" + hourOfDay + " minute:" + minute);

	}

}
