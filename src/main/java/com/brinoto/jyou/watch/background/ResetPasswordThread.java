/*
 * Resets a user's password to a new random value on the server, mails it to the given address, and
 * reports each outcome to the handler.
 */
package com.brinoto.jyou.watch.background;

import android.content.Context;
import android.os.Handler;

import com.brinoto.jyou.watch.api.UserApi;
import com.brinoto.jyou.watch.utils.MailSender;

import java.security.SecureRandom;

public class ResetPasswordThread extends Thread{

	private Context context;
	private Handler handler;
	private String userName;
	private String email;
	
	public ResetPasswordThread(Handler handler, String userName, String email, Context context){
		this.handler = handler;
		this.userName = userName;
		this.email = email;
		this.context = context;
	}
	
	@Override
	public void run() {
		super.run();
		// The name is checked before the email: an unknown name sends 20, an unknown email 19.
		boolean exists = UserApi.checkNameExists(userName);
		if(!exists){
			handler.obtainMessage(20).sendToTarget(); 
			return;
		}
		exists = UserApi.checkEmailExists(email);
		if(!exists){
			handler.obtainMessage(19).sendToTarget(); 
			return;
		}
		SecureRandom random = new SecureRandom();
		// Six independent digits from 0 to 9, so leading zeros are kept, for example 042917.
		String newPassword = String.format("%d%d%d%d%d%d", random.nextInt(10), random.nextInt(10), random.nextInt(10), random.nextInt(10), random.nextInt(10), random.nextInt(10));
		boolean isSuccess = UserApi.resetPassword(userName, email, newPassword, context);
		// The server reset happens before the mail, so if mailing then fails, 23 is sent while the
		// new password is already in effect.
		if(isSuccess){
			try {
				MailSender mailSender = new MailSender();
				mailSender.setSmtpServer("smtp.163.com", "25");
				mailSender.setMessage("noreply@mailbox.example", "重置密码", "尊敬的用户您好,您应用登陆密码已经被重置, 新密码为:"+newPassword);
				mailSender.setRecipients(new String[] {email});
				mailSender.send("smtp.163.com", "noreply@mailbox.example", "SMTP_PASSWORD_PLACEHOLDER");
			} catch (Exception e) {
				handler.obtainMessage(23).sendToTarget();
				e.printStackTrace();
				return;
			}
			handler.obtainMessage(21).sendToTarget();
		}else{
			// A server refusal sends 22; 21 means both the reset and the mail succeeded.
			handler.obtainMessage(22).sendToTarget(); 
		}
	}

}
