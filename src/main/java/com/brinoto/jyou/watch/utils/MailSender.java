/*
 * Builds and sends one UTF-8 HTML message. setSmtpServer fills the session properties, setMessage
 * and setRecipients store the content, and send must come after all three.
 */
package com.brinoto.jyou.watch.utils;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one HTML mail through an SMTP server with AUTH. send throws when the mail is not accepted.
 */
public class MailSender {
	private Properties props = new Properties();
	private String from;
	private String subject;
	private String body;
	private String[] recipients;

	public void setSmtpServer(String host, String port) {
		props.put("mail.smtp.host", host);
		props.put("mail.smtp.port", port);
		props.put("mail.smtp.auth", "true");
		// Connect and read timeouts of 30000 ms make send fail after about 30 s on a dead server
		// instead of hanging.
		props.put("mail.smtp.connectiontimeout", "30000");
		props.put("mail.smtp.timeout", "30000");
	}

	public void setMessage(String from, String subject, String body) {
		this.from = from;
		this.subject = subject;
		this.body = body;
	}

	public void setRecipients(String[] recipients) {
		this.recipients = recipients;
	}

	public void send(String host, String user, String password) throws MessagingException {
		// No Authenticator is given, so the user name and password reach the server only through
		// connect below.
		Session session = Session.getInstance(props);
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(from));
		InternetAddress[] to = new InternetAddress[recipients.length];
		for (int i = 0; i < recipients.length; i++) {
			// A malformed address throws AddressException, a MessagingException, before any
			// connection is opened.
			to[i] = new InternetAddress(recipients[i]);
		}
		message.setRecipients(Message.RecipientType.TO, to);
		message.setSubject(subject, "UTF-8");
		message.setContent(body, "text/html; charset=UTF-8");
		message.setSentDate(new Date());
		Transport transport = session.getTransport("smtp");
		try {
			transport.connect(host, user, password);
			transport.sendMessage(message, to);
		} finally {
			// close runs whether or not sending failed, so a failed send does not leave the
			// connection open.
			transport.close();
		}
	}
}
