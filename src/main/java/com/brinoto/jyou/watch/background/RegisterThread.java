/*
 * Registers a new account on the server after checking that neither the user name nor the email is
 * taken. It then stores the account locally and reports the outcome by message code.
 */
package com.brinoto.jyou.watch.background;

import android.content.Context;
import android.os.Handler;

import com.brinoto.jyou.watch.api.UserApi;
import com.brinoto.jyou.watch.model.common.User;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;

import java.util.Calendar;

public class RegisterThread extends Thread{
	
	private Context context;
	private Handler handler;
	private String userName;
	private String password;
	private String email;
	
	public RegisterThread(Context context, Handler handler, String userName, String password, String email){
		this.context = context;
		this.handler = handler;
		this.userName = userName;
		this.password = password;
		this.email = email;
	}
	
	@Override
	public void run() {
		super.run();
		int isExistName = UserApi.checkExist("VerifyUserName", "userName", userName);
		// A check result of 1 means taken. The name is checked first, so when both are taken only
		// 2 is sent.
		if(isExistName==1){
			handler.obtainMessage(2).sendToTarget();
			return;
		}
		int isExistEmail = UserApi.checkExist("VerifyEmail", "userEmail", email);
		if(isExistEmail==1){
			handler.obtainMessage(3).sendToTarget();
			return;
		}
		User user = new User();
		user.setUserName(userName);
		user.setEmail(email);
		user.setPassword(password);
		user.setCreateTime(AppUtil.formatDateTime(Calendar.getInstance().getTime()));
		String userNetId = UserApi.registerUser(user);
		// A null net id means registration failed; 1 is sent and nothing is saved locally.
		if (userNetId == null) {
			handler.obtainMessage(1).sendToTarget();
			return;
		}
		// Local user info and account are saved before 21 is sent.
		UserPreferences.saveUserInfo(user);
		UserPreferences.saveAccount(userNetId, userName, password);
		handler.obtainMessage(21).sendToTarget();
	}

}
