/*
 * Tests the password reset screen reached through the login screen's forget link. It runs against
 * stub cloud and mail servers that AppFlow.servers starts before each test, with one user, walker.
 * A good reset must mail a six-digit password and store its MD5 on the cloud. Each bad form or
 * unknown user gets its own toast and leaves the account as it was.
 */
package com.brinoto.jyou.watch.activity.login;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.AppFlow;
import com.brinoto.jyou.watch.utils.Md5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import stubs.CloudServer;
import stubs.MailServer;

import static com.brinoto.jyou.watch.AppFlow.toastAfter;
import static com.brinoto.jyou.watch.AppFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgetActivityTest {

	@Before
	public void servers() throws Exception {
		AppFlow.servers();
		CloudServer.addUser("walker", "walker@mail.example", "secret1");
	}

	/**
	 * Reaches the reset screen as a user would: it taps the forget link and opens the activity
	 * that tap started.
	 */
	private static ForgetActivity openFromLogin() throws Exception {
		LoginActivity login = (LoginActivity) AppFlow.startApp();
		login.findViewById(R.id.forget_text).performClick();
		return (ForgetActivity) AppFlow.open(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void resetMailsANewPasswordThatTheCloudHolds() throws Exception {
		ForgetActivity forget = openFromLogin();
		type(forget, R.id.login_name_edit, "walker");
		type(forget, R.id.login_email_edit, "walker@mail.example");
		assertEquals(forget.getString(R.string.reset_password_success), toastAfter(forget.findViewById(R.id.send_btn)));
		assertEquals(LoginActivity.class.getName(), shadowOf(forget).getNextStartedActivity().getComponent().getClassName());

		MimeMessage[] mails = MailServer.messages();
		assertEquals(1, mails.length);
		assertEquals("walker@mail.example", mails[0].getAllRecipients()[0].toString());
		// The new password is the six digits that end the mail body after a colon. The cloud's
		// userPassword must equal their MD5.
		Matcher digits = Pattern.compile(":(\\d{6})$").matcher((String) mails[0].getContent());
		assertTrue(digits.find());
		assertEquals(Md5Util.md5(digits.group(1)), CloudServer.user("walker").get("userPassword"));
	}

	@Test
	public void resetChecksTheFormAndTheUser() throws Exception {
		ForgetActivity forget = openFromLogin();
		// The cases run in turn on the same screen, one thing wrong each time: an empty name, a
		// two-letter name, an address without @, a name the cloud lacks, and a known name with an
		// address that is not walker's.
		String[][] cases = {
				{ "", "walker@mail.example", forget.getString(R.string.reset_error) },
				{ "ab", "walker@mail.example", forget.getString(R.string.regist_name_error) },
				{ "walker", "walker.mail.example", forget.getString(R.string.update_user_info_email) },
				{ "nobody", "walker@mail.example", forget.getString(R.string.user_unexit) },
				{ "walker", "other@mail.example", forget.getString(R.string.email_unexit) } };
		for (String[] c : cases) {
			type(forget, R.id.login_name_edit, c[0]);
			type(forget, R.id.login_email_edit, c[1]);
			assertEquals(c[0] + "/" + c[1], c[2], toastAfter(forget.findViewById(R.id.send_btn)));
		}
		AppFlow.network(false);
		type(forget, R.id.login_name_edit, "walker");
		type(forget, R.id.login_email_edit, "walker@mail.example");
		assertEquals(forget.getString(R.string.net_not_conn), toastAfter(forget.findViewById(R.id.send_btn)));
		// With the network off the reset is refused before anything changes. The password is still
		// the MD5 of secret1 and no mail went out.
		assertEquals(Md5Util.md5("secret1"), CloudServer.user("walker").get("userPassword"));
		assertEquals(0, MailServer.messages().length);
	}
}
