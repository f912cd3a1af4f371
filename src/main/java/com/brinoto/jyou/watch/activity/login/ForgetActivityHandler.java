/*
 * Turns the result codes posted by the reset thread into feedback on ForgetActivity. Each handled
 * code dismisses the progress dialog and shows a toast. Code 21 also brings LoginActivity forward.
 */
package com.brinoto.jyou.watch.activity.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.aceband.jyou.R;

class ForgetActivityHandler extends Handler{
	final ForgetActivity activity;
	
	ForgetActivityHandler(ForgetActivity activity) {
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		// Codes other than 19 to 23 match no case, so the dialog stays on screen.
		switch (msg.what) {
		case 19: // 邮箱不存在
			activity.progressDialog.dismiss();
			Toast.makeText(activity.getApplicationContext(), R.string.email_unexit,
					Toast.LENGTH_SHORT).show();
			break;
		case 20: // 用户不存在
			activity.progressDialog.dismiss();
			Toast.makeText(activity.getApplicationContext(), R.string.user_unexit,
					Toast.LENGTH_SHORT).show();
			break;
		case 21: // 重置密码成功
			activity.progressDialog.dismiss();
			Toast.makeText(activity.getApplicationContext(), R.string.reset_password_success,
					Toast.LENGTH_SHORT).show();
			// REORDER_TO_FRONT brings an existing LoginActivity to the top instead of creating
			// another one; ForgetActivity is not finished here.
			Intent i=new Intent(activity.getApplicationContext(),LoginActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivity(i);
			break;
		case 22: // 重置密码失败
			activity.progressDialog.dismiss();
			Toast.makeText(activity.getApplicationContext(), R.string.reset_password_fail,
					Toast.LENGTH_SHORT).show();
			break;
		case 23: // 邮件发送失败
			activity.progressDialog.dismiss();
			Toast.makeText(activity.getApplicationContext(), R.string.email_send_fail,
					Toast.LENGTH_SHORT).show();
			break;
		}
	};
}
