package stubs;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import javax.mail.internet.MimeMessage;

/**
 * Stands in for the mail server smtp.163.com: GreenMail, a real SMTP server, on 127.0.0.1:25
 * (stubs/hosts points the name here) with authentication off, so it accepts any login.
 * Start: MailServer.start(), once per JVM (AppStart and the tests call it); messages() is what it received.
 */
public class MailServer {

	/** Robolectric loads this class once per sandbox: the running GreenMail is kept in one place of the JVM. */
	private static final String KEY = "stubs.MailServer";

	public static void start() {
		synchronized (System.getProperties()) {
			if (System.getProperties().get(KEY) == null) {
				GreenMail mail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
				mail.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
				mail.start();
				System.getProperties().put(KEY, mail);
			}
		}
	}

	public static MimeMessage[] messages() {
		return (MimeMessage[]) call("getReceivedMessages");
	}

	/** Forgets every received message. */
	public static void clear() {
		call("purgeEmailFromAllMailboxes");
	}

	/** By name: the running GreenMail may be another sandbox's copy of the class. */
	private static Object call(String method) {
		Object mail = System.getProperties().get(KEY);
		try {
			return mail.getClass().getMethod(method).invoke(mail);
		} catch (Exception e) {
			throw new IllegalStateException("MailServer." + method, e);
		}
	}
}
