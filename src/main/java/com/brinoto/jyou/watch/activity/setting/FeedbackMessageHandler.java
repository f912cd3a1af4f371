/*
 * Shows a send-success toast and closes the feedback activity when a message with what equal to 1
 * arrives; any other message code is ignored.
 */
package com.brinoto.jyou.watch.activity.setting;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.aceband.jyou.R;

class FeedbackMessageHandler extends Handler {

	final SettingFeedbackOpinionActivity activity;

	FeedbackMessageHandler(SettingFeedbackOpinionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// The toast uses the application context, so it is not tied to the activity that is
			// finished right after.
			Toast.makeText(activity.getApplicationContext(), R.string.send_success, Toast.LENGTH_SHORT).show();
			activity.finish();
			break;
		default:
			break;
		}
	}

}
