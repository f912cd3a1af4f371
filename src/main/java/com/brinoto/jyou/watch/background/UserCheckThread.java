/*
 * Sends the user's profile to the server on a background thread and reports the result to the
 * handler: 1 when the update succeeds, 2 otherwise.
 */
package com.brinoto.jyou.watch.background;

import android.content.Context;
import android.os.Handler;

import com.brinoto.jyou.watch.api.UserApi;
import com.brinoto.jyou.watch.model.common.User;

public class UserCheckThread extends Thread{

	private Context context;
	private Handler handler;
	private User user;
	
	public UserCheckThread(Context context, User user, Handler handler){
		this.user = user;
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		boolean checked = UserApi.updateUser(user);
		if (checked) {
			handler.obtainMessage(1).sendToTarget();
		}else{
			handler.obtainMessage(2).sendToTarget();
		}
	}
	
}
