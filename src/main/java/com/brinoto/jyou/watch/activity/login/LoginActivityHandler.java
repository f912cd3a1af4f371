/*
 * Maps result codes from the register and email-login threads onto LoginActivity's UI.
 * Registration failures (1, 2, 3) and login failures (15, 16, 17) unlock the form through setIdle,
 * using the label index of the path that ran. Code 21 opens the main screen after registration.
 * Code 12 starts the first-data sync service, broadcasts a user-id change, opens the main screen
 * and closes the login screen. Codes with no case here are ignored.
 */
package com.brinoto.jyou.watch.activity.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.activity.MainActivity;
import com.brinoto.jyou.watch.service.androidService.JYouFirstDataSyncService;
import com.brinoto.jyou.watch.utils.WidgetUtil;

class LoginActivityHandler extends Handler{
	final LoginActivity activity;
	
	LoginActivityHandler(LoginActivity activity) {
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:// 用户名验证失败
			activity.setIdle(activity.registerIndex);
			Toast.makeText(activity.getApplicationContext(), R.string.verify_username_fail,
					Toast.LENGTH_SHORT).show();
			break;
		case 3:// 邮箱验证失败
			activity.setIdle(activity.registerIndex);
			Toast.makeText(activity.getApplicationContext(), R.string.verify_email_fail,
					Toast.LENGTH_SHORT).show();
			break;
		case 1:// 添加新用户失败
			activity.setIdle(activity.registerIndex);
			Toast.makeText(activity.getApplicationContext(), R.string.add_user_failure,
					Toast.LENGTH_SHORT).show();
			break;
		case 21:// 成功注册
			activity.setIdle(activity.registerIndex);
			Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivity(intent);
			WidgetUtil.showToast(activity.getApplicationContext(), R.string.update_user_info);
			// Finishing after startActivity takes the login screen off the back stack.
			activity.finish();
			break;
		case 15: // 邮箱登陆,邮箱未注册
			WidgetUtil.showToast(activity.getApplicationContext(),R.string.find_not_email);
			activity.setIdle(activity.loginIndex);
			break;
		case 16: // 邮箱登陆, 用户名不存在
			WidgetUtil.showToast(activity.getApplicationContext(),R.string.find_not_username);
			activity.setIdle(activity.loginIndex);
			break;
		case 17: // 邮箱登陆，密码错误
			WidgetUtil.showToast(activity.getApplicationContext(),R.string.password_error);
			activity.setIdle(activity.loginIndex);
			break;
		// Unlike the other cases, success never calls setIdle; the form stays locked until the
		// activity finishes.
		case 12: // 验证成功

			WidgetUtil.showToast(activity.getApplicationContext(),R.string.login_success);
			Intent syncIntent = new Intent(activity.getApplicationContext(),JYouFirstDataSyncService.class);
			activity.startService(syncIntent);
			// Sends a fixed action with no extras so other components can react to the change of
			// logged-in user.
			activity.sendBroadcast(new Intent("com.sunwaylife.jyou.ACTION_CHANGE_USER_ID"));
			Intent mainIntent = new Intent(activity.getApplicationContext(), MainActivity.class);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivity(mainIntent);
			activity.finish();		
			break;
		default:
			break;
		}
	};
}
