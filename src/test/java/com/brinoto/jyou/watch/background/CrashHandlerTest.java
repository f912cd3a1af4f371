/*
 * Crashes a plain thread so the app's uncaught-exception handler mails an HTML report to the stub
 * mail server, then checks its recipient and content. The stubs start before each test, and the
 * error toast's looper is quit after it.
 */
package com.brinoto.jyou.watch.background;

import com.brinoto.jyou.watch.AppFlow;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import javax.mail.internet.MimeMessage;

import stubs.MailServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Before
	public void servers() throws Exception {
		AppFlow.servers();
	}

	/** The error toast's thread loops for the life of the process, which a test's app outlives. */
	@After
	public void endToastLooper() {
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper.getThread() instanceof ErrorToastThread) {
				looper.quit();
			}
		}
	}

	/**
	 * The app's handler waits 3 s for the mail and then ends the process; interrupting that wait is
	 * the handler's own way out, so the test JVM lives on.
	 */
	@Test
	public void aThreadThatThrowsIsReportedByMail() throws Exception {
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("sync table missing");
		});
		crashing.start();
		// Interrupts again every 20 ms until the thread dies, so the handler's wait is cut short
		// whenever it begins.
		while (crashing.isAlive()) {
			crashing.interrupt();
			crashing.join(20);
		}
		AppFlow.waitUntil(() -> MailServer.messages().length > 0);
		MimeMessage report = MailServer.messages()[0];
		assertEquals("feedback@support.example", report.getAllRecipients()[0].toString());
		String html = (String) report.getContent();
		// The report body is HTML holding the exception line and the version and device fields.
		assertTrue(html.startsWith("<html><body>"));
		assertTrue(html.contains("java.lang.IllegalStateException: sync table missing"));
		assertTrue(html.contains("VersionName="));
		assertTrue(html.contains("MODEL="));
	}
}
