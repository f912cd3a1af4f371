package com.brinoto.jyou.watch.activity.setting;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.utils.UserPreferences;

/**
 * Handles the result of sending feedback. Only what == 1 is acted on, and every other code is
 * ignored.
 */
class FeedbackMessageHandler extends Handler {

	final SettingFeedbackOpinionActivity activity;

	FeedbackMessageHandler(SettingFeedbackOpinionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// The content is stored only after a successful send.
			UserPreferences.putString("feedback_content", activity.feedbackContent);
			// A duration of 0 is Toast.LENGTH_SHORT.
			Toast.makeText(activity.getApplicationContext(), R.string.send_success, 0).show();
			activity.finish();
			break;
		default:
			break;
		}
	}

}
