/*
 * Tests the feedback screen, opened from the settings tab after skipping login. Sent feedback must
 * reach the stub mail server once, addressed to the support mailbox. Without a network the text is
 * parked in UserPreferences under feedback_content and ListenNetStateService is started. That
 * service mails the text when a connectivity change finds the network back, then clears it and
 * stops itself.
 */
package com.brinoto.jyou.watch.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.AppFlow;
import com.brinoto.jyou.watch.service.ListenNetStateService;
import com.brinoto.jyou.watch.utils.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import javax.mail.internet.MimeMessage;

import stubs.MailServer;

import static com.brinoto.jyou.watch.AppFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingFeedbackOpinionActivityTest {

	@Before
	public void servers() throws Exception {
		AppFlow.servers();
	}

	private static SettingFeedbackOpinionActivity openFromSettings() throws Exception {
		Activity login = AppFlow.startApp();
		login.findViewById(R.id.over_login).performClick();
		Activity main = AppFlow.open(shadowOf(login).getNextStartedActivity());
		AppFlow.settingsTab(main).findViewById(R.id.feedback_opinion).performClick();
		return (SettingFeedbackOpinionActivity) AppFlow.open(shadowOf(main).getNextStartedActivity());
	}

	private static MimeMessage mailed() throws Exception {
		// Polls until a mail arrives, then insists on exactly one, so a second send fails the
		// test.
		AppFlow.waitUntil(() -> MailServer.messages().length > 0);
		assertEquals(1, MailServer.messages().length);
		MimeMessage mail = MailServer.messages()[0];
		assertEquals("feedback@support.example", mail.getAllRecipients()[0].toString());
		return mail;
	}

	@Test
	public void feedbackIsMailedOnceAndNotKeptForTheNextStart() throws Exception {
		SettingFeedbackOpinionActivity feedback = openFromSettings();
		type(feedback, R.id.feedback_editText, "The strap alarm is too quiet");
		feedback.findViewById(R.id.commit_touch).performClick();
		assertEquals("The strap alarm is too quiet", mailed().getContent());
		// The success toast may come after the mail, so it is awaited too. The parked text must be
		// empty afterwards.
		AppFlow.waitUntil(() -> feedback.getString(R.string.send_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(feedback.isFinishing());
		assertEquals("", UserPreferences.getString("feedback_content"));
	}

	@Test
	public void withoutNetworkFeedbackWaitsAndIsMailedWhenTheNetworkReturns() throws Exception {
		SettingFeedbackOpinionActivity feedback = openFromSettings();
		feedback.findViewById(R.id.commit_touch).performClick();
		// An empty text is refused with the login_error string.
		assertEquals(feedback.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
		AppFlow.network(false);
		type(feedback, R.id.feedback_editText, "Sync needs a button");
		feedback.findViewById(R.id.commit_touch).performClick();
		assertEquals("Sync needs a button", UserPreferences.getString("feedback_content"));
		Intent listen = AppFlow.startedService(ListenNetStateService.class);
		assertEquals(0, MailServer.messages().length);

		// Robolectric only records startService, so the service is built by hand from the recorded
		// intent before the network comes back.
		Robolectric.buildService(ListenNetStateService.class, listen).create();
		AppFlow.network(true);
		// The service reacts to the connectivity broadcast, and idling the main looper delivers
		// it.
		AppFlow.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Sync needs a button", mailed().getContent());
		assertEquals("", UserPreferences.getString("feedback_content"));
		// Having mailed the text, the service stops itself.
		assertEquals(ListenNetStateService.class.getName(), shadowOf(AppFlow.app()).getNextStoppedService().getComponent().getClassName());
	}
}
