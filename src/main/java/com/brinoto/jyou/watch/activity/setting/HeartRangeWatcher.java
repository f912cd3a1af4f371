/*
 * After each edit, compares the end heart rate with startHeart on SettingDriveNoticeActivity and
 * shows a toast when the end is less than 4 above the start.
 */
package com.brinoto.jyou.watch.activity.setting;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.aceband.jyou.R;

/**
 * Watches the end-heart input: an end below start + 4 is pointed out as it is typed. Saving still
 * checks the range again.
 */
class HeartRangeWatcher implements TextWatcher {
	final SettingDriveNoticeActivity activity;

	HeartRangeWatcher(SettingDriveNoticeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String end = s.toString().trim();
		String start = activity.startHeart.getText().toString().trim();
		// A number still shorter than the start value is one being typed, not yet a wrong one.
		if (start.length() == 0 || end.length() < start.length()) {
			return;
		}
		try {
			// Example: start 60 with end 62 gives 62 < 64 and a toast, while end 64 passes. Text
			// that is not a number is printed and otherwise ignored.
			if (Integer.parseInt(end) < Integer.parseInt(start) + 4) {
				Toast.makeText(activity, R.string.dirve_notice_heart_gretter_than, Toast.LENGTH_SHORT).show();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
}
