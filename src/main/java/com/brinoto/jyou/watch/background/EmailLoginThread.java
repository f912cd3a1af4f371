/*
 * Checks that the account exists on the server, logs in with it, and reports the outcome to the
 * handler as a message code.
 */
package com.brinoto.jyou.watch.background;

import android.content.Context;
import android.os.Handler;

import com.brinoto.jyou.watch.api.UserApi;

public class EmailLoginThread extends Thread{

	private Context context;
	private Handler handler;
	private String account;
	private String password;

	public EmailLoginThread(Context context, Handler handler, String account, String password){
		this.context = context;
		this.handler = handler;
		this.account = account;
		this.password = password;
	}
	
	@Override
	public void run() {
		super.run();
		
		boolean status = false;
		// Any account containing @ is treated as an email address and everything else as a user
		// name; a missing email sends 15 and a missing name 16.
		if(account.indexOf("@") != -1) {
			boolean emailExists = UserApi.checkEmailExists(account);
			if(!emailExists){
				handler.obtainMessage(15).sendToTarget(); 
				return;
			}
			status = UserApi.loginByEmail(account, password, context);
		}else {
			boolean nameExists = UserApi.checkNameExists(account);
			if(!nameExists){
				handler.obtainMessage(16).sendToTarget(); 
				return;
			}
			status = UserApi.loginByName(account, password, context);
		}
		// A failed login sends 17; a successful one first restores the login state and then sends
		// 12.
		if(!status) {
			handler.obtainMessage(17).sendToTarget();
		}else {
			UserApi.restoreLogin(context);
			handler.obtainMessage(12).sendToTarget();
		}
	}
}
