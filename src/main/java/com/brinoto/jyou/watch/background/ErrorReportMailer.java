/*
 * Mails a crash report, wrapped in an HTML body, through a fixed SMTP server on port 25 to a fixed
 * recipient. It runs on its own thread, and any failure is ignored.
 */
package com.brinoto.jyou.watch.background;

import com.brinoto.jyou.watch.utils.MailSender;

class ErrorReportMailer implements Runnable{
	final CrashHandler crashHandler;
	final StringBuffer report;
	ErrorReportMailer(CrashHandler crashHandler, StringBuffer report){
		this.crashHandler= crashHandler;
		this.report = report;
	}
	@Override
	public void run() {
		MailSender mailSender;
		try {
			mailSender = new MailSender();
			mailSender.setSmtpServer("smtp.163.com", "25");
			mailSender.setMessage("noreply@mailbox.example", "健友错误报告", "<html><body>"+report.toString()+"</body></html>");
			mailSender.setRecipients(new String[] {"feedback@support.example"});
			mailSender.send("smtp.163.com", "noreply@mailbox.example", "SMTP_PASSWORD_PLACEHOLDER");
		} catch (Exception e) {
			//IGNORE
	    }
	}
}
