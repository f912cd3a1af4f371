/*
 * Drives the dashboard's exit dialog from the Settings tab of an app started through AppFlow, and
 * checks what each of its three rows leaves behind. exitDialog clicks the exit_user row and
 * returns the newest AlertDialog, whose window holds the exit_user_line, exit_line and
 * exit_bg_line rows. lastBroadcast reads the application's recorded broadcasts. Logging out must
 * wipe the saved account and open LoginActivity. Both exits keep the account, stop
 * ListenNetStateService and differ only in the exit_bg extra of their last broadcast.
 */
package com.brinoto.jyou.watch.dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.AppFlow;
import com.brinoto.jyou.watch.activity.login.LoginActivity;
import com.brinoto.jyou.watch.service.ListenNetStateService;
import com.brinoto.jyou.watch.utils.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings > exit_user opens the exit dialog: log out, exit, exit to background. */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

	private static AlertDialog exitDialog(Activity main) {
		AppFlow.settingsTab(main).findViewById(R.id.exit_user).performClick();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Intent lastBroadcast() {
		List<Intent> sent = shadowOf(AppFlow.app()).getBroadcastIntents();
		// Takes the final entry of the recorded list, so it reflects whatever the click sent last;
		// if nothing was broadcast, get(-1) throws.
		return sent.get(sent.size() - 1);
	}

	@Test
	public void logOutClearsTheAccountAndOpensLogin() throws Exception {
		// Seeds a full account so the log-out click has something to clear; afterwards the net id,
		// password and image read back as empty strings while the email reads null.
		UserPreferences.saveAccount("7", "walker", "secret1");
		UserPreferences.putString("user_email", "walker@mail.example");
		UserPreferences.putString("image", "aW1hZ2U=");
		Activity main = AppFlow.startApp();
		AlertDialog dialog = exitDialog(main);
		dialog.getWindow().findViewById(R.id.exit_user_line).performClick();

		assertEquals("", UserPreferences.getUserNetId());
		assertEquals("", UserPreferences.getString("user_password"));
		assertEquals(null, UserPreferences.getUserInfo().getEmail());
		assertEquals("", UserPreferences.getString("image"));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("cancle_notification", lastBroadcast().getAction());
		assertFalse(dialog.isShowing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void exitAndExitToBackgroundStopTheNetworkListenerAndCloseTheDashboard() throws Exception {
		UserPreferences.saveAccount("7", "walker", "secret1");
		Activity main = AppFlow.startApp();
		exitDialog(main).getWindow().findViewById(R.id.exit_line).performClick();
		assertTrue(main.isFinishing());
		assertFalse(lastBroadcast().getBooleanExtra("exit_bg", false));
		// getNextStoppedService removes the entry it returns, so the second round below sees only
		// the stop caused by exit_bg_line.
		assertEquals(ListenNetStateService.class.getName(), shadowOf(AppFlow.app()).getNextStoppedService().getComponent().getClassName());

		main = AppFlow.startApp();
		exitDialog(main).getWindow().findViewById(R.id.exit_bg_line).performClick();
		assertTrue(main.isFinishing());
		assertTrue(lastBroadcast().getBooleanExtra("exit_bg", false));
		assertEquals(ListenNetStateService.class.getName(), shadowOf(AppFlow.app()).getNextStoppedService().getComponent().getClassName());
		// Exiting to the background leaves the account saved, unlike the log-out path.
		assertEquals("7", UserPreferences.getUserNetId());
	}
}
