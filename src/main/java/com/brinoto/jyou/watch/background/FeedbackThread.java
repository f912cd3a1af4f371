/*
 * Mails the user's feedback text through a fixed SMTP server to a fixed recipient and reports the
 * result to an optional handler.
 */
package com.brinoto.jyou.watch.background;

import android.os.Handler;

import com.brinoto.jyou.watch.utils.MailSender;

/**
 * 问题反馈线程
 */
public class FeedbackThread extends Thread{

	private Handler handler;
	private String content;

	public FeedbackThread(Handler handler, String content){
		this.handler = handler;
		this.content = content;
	}
	
	@Override
	public void run() {
		super.run();
		try {
			MailSender mailSender = new MailSender();
			mailSender.setSmtpServer("smtp.163.com", "25");
			mailSender.setMessage("noreply@mailbox.example", "健友意见反馈", content);
			mailSender.setRecipients(new String[] {"feedback@support.example"});
			mailSender.send("smtp.163.com", "noreply@mailbox.example", "SMTP_PASSWORD_PLACEHOLDER");
			// Sends 1 on success and 23 on any failure; with a null handler the result is not
			// reported.
			if (handler != null) {
				handler.obtainMessage(1).sendToTarget();
			}
		} catch (Exception e) {
			if (handler != null) {
				handler.obtainMessage(23).sendToTarget();
			}
			e.printStackTrace();
		}
	}
}
