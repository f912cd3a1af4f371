/*
 * Tests the login screen, which both logs in and registers, against stub cloud servers that
 * AppFlow.servers starts fresh for each test. A valid form starts MainActivity and puts the
 * account's id and fields in UserPreferences. A bad form gets a toast for the first rule it broke
 * and stores nothing.
 */
package com.brinoto.jyou.watch.activity.login;

import android.content.Intent;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.AppFlow;
import com.brinoto.jyou.watch.activity.MainActivity;
import com.brinoto.jyou.watch.service.androidService.JYouFirstDataSyncService;
import com.brinoto.jyou.watch.utils.Md5Util;
import com.brinoto.jyou.watch.utils.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubs.CloudServer;

import static com.brinoto.jyou.watch.AppFlow.toastAfter;
import static com.brinoto.jyou.watch.AppFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void servers() throws Exception {
		AppFlow.servers();
	}

	/**
	 * Types all four fields every time, so an empty string clears what an earlier case left. Login
	 * cases pass empty strings for the email and repeat fields.
	 */
	private static void fill(LoginActivity login, String name, String email, String password, String again) {
		type(login, R.id.login_name_edit, name);
		type(login, R.id.login_email_edit, email);
		type(login, R.id.login_password_edit, password);
		type(login, R.id.login_re_password_edit, again);
	}

	@Test
	public void registerStoresTheAccountOnTheCloudAndOpensTheDashboard() throws Exception {
		LoginActivity login = (LoginActivity) AppFlow.startApp();
		// commit_touch is tapped before the form is filled. The login tests press long_btn without
		// it, so this tap is what makes long_btn register.
		login.findViewById(R.id.commit_touch).performClick();
		fill(login, "walker", "walker@mail.example", "secret1", "secret1");
		login.findViewById(R.id.long_btn).performClick();

		assertEquals(MainActivity.class.getName(), AppFlow.nextStarted(login).getComponent().getClassName());
		Map user = CloudServer.user("walker");
		assertEquals("walker@mail.example", user.get("userEmail"));
		// The cloud keeps the MD5 of the password, while the phone keeps the plain password and
		// the address under its own keys.
		assertEquals(Md5Util.md5("secret1"), user.get("userPassword"));
		// The local net id must be the id the cloud gave the new record.
		assertEquals(user.get("id"), UserPreferences.getUserNetId());
		assertEquals("secret1", UserPreferences.getString("user_password"));
		assertEquals("walker@mail.example", UserPreferences.getString("user_email"));
	}

	@Test
	public void registerChecksTheFormAndTheNamesTaken() throws Exception {
		CloudServer.addUser("walker", "walker@mail.example", "secret1");
		LoginActivity login = (LoginActivity) AppFlow.startApp();
		login.findViewById(R.id.commit_touch).performClick();
		// Checked in order on one screen: an empty name, a two-letter name, 5- and 16-character
		// passwords (secret1's 7 lies between them), an address without @, a repeat mismatch, a
		// taken name and a taken address.
		String[][] cases = {
				{ "", "new@mail.example", "secret1", "secret1", login.getString(R.string.login_error) },
				{ "ab", "new@mail.example", "secret1", "secret1", login.getString(R.string.regist_name_error) },
				{ "runner", "new@mail.example", "12345", "12345", login.getString(R.string.regist_password_error) },
				{ "runner", "new@mail.example", "1234567890123456", "1234567890123456", login.getString(R.string.regist_password_error) },
				{ "runner", "new.mail.example", "secret1", "secret1", login.getString(R.string.update_user_info_email) },
				{ "runner", "new@mail.example", "secret1", "secret2", login.getString(R.string.password_unlike) },
				{ "walker", "new@mail.example", "secret1", "secret1", login.getString(R.string.verify_username_fail) },
				{ "runner", "walker@mail.example", "secret1", "secret1", login.getString(R.string.verify_email_fail) } };
		for (String[] c : cases) {
			fill(login, c[0], c[1], c[2], c[3]);
			assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[4], toastAfter(login.findViewById(R.id.long_btn)));
		}
		// Offline, a valid form gets net_not_conn and the cloud still has no runner.
		AppFlow.network(false);
		fill(login, "runner", "new@mail.example", "secret1", "secret1");
		assertEquals(login.getString(R.string.net_not_conn), toastAfter(login.findViewById(R.id.long_btn)));
		assertEquals(null, CloudServer.user("runner"));
	}

	@Test
	public void loginByNameStoresTheProfileStartsTheFirstSyncAndOpensTheDashboard() throws Exception {
		String id = CloudServer.addUser("walker", "walker@mail.example", "secret1");
		// This nickName is set only on the cloud, so finding it locally shows the profile was
		// fetched after login and not built from the form.
		CloudServer.user("walker").put("nickName", "Walk");
		LoginActivity login = (LoginActivity) AppFlow.startApp();
		fill(login, "walker", "", "secret1", "");
		login.findViewById(R.id.long_btn).performClick();

		assertEquals(MainActivity.class.getName(), AppFlow.nextStarted(login).getComponent().getClassName());
		assertEquals(id, UserPreferences.getUserNetId());
		assertEquals("walker@mail.example", UserPreferences.getString("user_email"));
		assertEquals("Walk", UserPreferences.getString("user_nick_name"));
		// Login also broadcasts that the user changed and starts the first data sync before the
		// screen finishes.
		assertTrue(AppFlow.broadcastSent("com.sunwaylife.jyou.ACTION_CHANGE_USER_ID"));
		assertNotNull(AppFlow.startedService(JYouFirstDataSyncService.class));
		assertTrue(login.isFinishing());
	}

	@Test
	public void aProfileTheCloudCannotSendLeavesTheLoginsAccount() throws Exception {
		String id = CloudServer.addUser("walker", "walker@mail.example", "secret1");
		// With userAge removed from the cloud record, login must still reach the dashboard,
		// storing the id and the name as typed.
		CloudServer.user("walker").remove("userAge");
		LoginActivity login = (LoginActivity) AppFlow.startApp();
		fill(login, "walker", "", "secret1", "");
		login.findViewById(R.id.long_btn).performClick();

		assertEquals(MainActivity.class.getName(), AppFlow.nextStarted(login).getComponent().getClassName());
		assertEquals(id, UserPreferences.getUserNetId());
		assertEquals("walker", UserPreferences.getString("user_name"));
	}

	@Test
	public void loginByEmailAndItsRefusals() throws Exception {
		String id = CloudServer.addUser("walker", "walker@mail.example", "secret1");
		LoginActivity login = (LoginActivity) AppFlow.startApp();
		fill(login, "nobody", "", "secret1", "");
		// The name field takes a name or an address. Each refusal has its own toast: unknown name,
		// wrong password, unknown address, empty field.
		assertEquals(login.getString(R.string.find_not_username), toastAfter(login.findViewById(R.id.long_btn)));
		fill(login, "walker", "", "wrong12", "");
		assertEquals(login.getString(R.string.password_error), toastAfter(login.findViewById(R.id.long_btn)));
		fill(login, "nobody@mail.example", "", "secret1", "");
		assertEquals(login.getString(R.string.find_not_email), toastAfter(login.findViewById(R.id.long_btn)));
		fill(login, "", "", "secret1", "");
		assertEquals(login.getString(R.string.login_error), toastAfter(login.findViewById(R.id.long_btn)));
		// None of the refused attempts stored an id.
		assertEquals("", UserPreferences.getUserNetId());

		// An address in the name field logs in as the same account and stores the account's name,
		// not the address.
		fill(login, "walker@mail.example", "", "secret1", "");
		assertEquals(login.getString(R.string.login_success), toastAfter(login.findViewById(R.id.long_btn)));
		assertEquals(id, UserPreferences.getUserNetId());
		assertEquals("walker", UserPreferences.getString("user_name"));
	}

	@Test
	public void skipLoginOpensTheDashboard() throws Exception {
		LoginActivity login = (LoginActivity) AppFlow.startApp();
		// over_login skips login: the dashboard opens, this screen finishes and no id is stored.
		login.findViewById(R.id.over_login).performClick();
		Intent next = AppFlow.nextStarted(login);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("", UserPreferences.getUserNetId());
	}
}
