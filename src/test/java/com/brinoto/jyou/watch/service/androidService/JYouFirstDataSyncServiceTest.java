/*
 * Exercises the first full download run by JYouFirstDataSyncService. The settings sync row checks
 * its guards and then starts the service. The service pages cloud records from the CloudServer
 * stub into the local tables, updates the stored down times, and broadcasts UPDATE_DATA so that
 * open screens refresh. user() starts the stub servers and signs in a fresh cloud user for each
 * test, and records are seeded through SyncRecords before the app starts. AppFlow captures the
 * started service intent so the test can run that intent itself. A failed login during the sync
 * clears the account and opens login instead of broadcasting.
 */
package com.brinoto.jyou.watch.service.androidService;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.AppFlow;
import com.brinoto.jyou.watch.activity.MainActivity;
import com.brinoto.jyou.watch.activity.login.LoginActivity;
import com.brinoto.jyou.watch.dashboard.Dashboard;
import com.brinoto.jyou.watch.utils.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.CloudServer;

import static com.brinoto.jyou.watch.service.androidService.SyncRecords.cloud;
import static com.brinoto.jyou.watch.service.androidService.SyncRecords.cloudSteps;
import static com.brinoto.jyou.watch.service.androidService.SyncRecords.local;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JYouFirstDataSyncServiceTest {

	/**
	 * Sent by the service once it has finished writing records; tests wait for it before reading
	 * tables.
	 */
	private static final String UPDATE_DATA = "com.brinoto.jyou.ACTION_UPDATE_DATA";
	private String id;

	@Before
	public void user() throws Exception {
		// Starts the stub servers before any account exists, then saves the new user's id and
		// password as the signed-in account that every sync logs in with.
		AppFlow.servers();
		id = CloudServer.addUser("walker", "walker@mail.example", "secret1");
		UserPreferences.saveAccount(id, "walker", "secret1");
	}

	@Test
	public void syncDataRowPagesEveryRecordIntoTheDatabase() throws Exception {
		// Twelve days at 1000 times the day number make 78000 steps in all, more than one page, so
		// the count and the sum prove that every page was stored.
		for (int day = 1; day <= 12; day++) {
			cloudSteps(id, String.format("2025-03-%02d 23:00:00", day), 1000 * day);
		}
		cloud("Sleep", id, Dashboard.today("07:00:00"), "sleepTime", "27000", "sleepType", "2");
		cloud("Heart", id, "2025-03-02 08:00:00", "heartData", "72");
		Activity main = AppFlow.startApp();
		AppFlow.settingsTab(main).findViewById(R.id.sync_data).performClick();
		// The row only asks for the service; the test runs the captured intent itself. Three
		// notifications show while the sync runs, and none remain when it ends.
		Intent start = AppFlow.startedService(JYouFirstDataSyncService.class);
		Robolectric.buildService(JYouFirstDataSyncService.class, start).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(3, shadowOf(notifications).size());

		AppFlow.waitUntil(() -> AppFlow.broadcastSent(UPDATE_DATA));
		Dashboard.settle();
		// The state tab, open since the start, shows the downloaded night without a tap.
		TextView sleepLine = (TextView) ((MainActivity) main).getSupportFragmentManager().findFragmentByTag("tab0")
				.getView().findViewById(R.id.text_sleep);
		assertEquals("7.5" + main.getString(R.string.sleep_date), sleepLine.getText().toString());
		assertEquals("12", local("select count(*) from step"));
		assertEquals("78000", local("select sum(step_data) from step"));
		assertEquals("27000", local("select sleep_time from sleep"));
		assertEquals("72", local("select heart_data from heart"));
		// The step down time becomes the newest downloaded record, the 12th day, so the next sync
		// starts after it.
		assertEquals("2025-03-12 23:00:00", UserPreferences.getString("step_down_time"));
		assertEquals("2025-03-02 08:00:00", UserPreferences.getString("heart_down_time"));
		// The running flag is cleared at the end so the row accepts another tap; the last toast is
		// the heart success text.
		assertFalse(UserPreferences.getBoolean("is_sync_data"));
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(main.getString(R.string.heart_sync_isok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void syncDataRowNeedsNetworkLoginAndNoSyncRunning() throws Exception {
		Activity main = AppFlow.open(new Intent(AppFlow.app(), MainActivity.class));
		View row = AppFlow.settingsTab(main).findViewById(R.id.sync_data);
		// The guards run in order: a sync already running, then no network, then no login, each
		// with its own toast; the login case also opens LoginActivity, and none of the three
		// starts the service.
		UserPreferences.putBoolean("is_sync_data", true);
		row.performClick();
		assertEquals(main.getString(R.string.is_sync_data), ShadowToast.getTextOfLatestToast());
		UserPreferences.putBoolean("is_sync_data", false);
		AppFlow.network(false);
		row.performClick();
		assertEquals(main.getString(R.string.net_not_conn), ShadowToast.getTextOfLatestToast());
		AppFlow.network(true);
		UserPreferences.saveAccount("", "", "");
		row.performClick();
		assertEquals(main.getString(R.string.check_login), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertNull(AppFlow.startedService(JYouFirstDataSyncService.class));
	}

	@Test
	public void failedLoginDuringTheSyncClearsTheUserAndOpensLogin() throws Exception {
		// The stored password no longer matches the cloud user's, so the service's login fails.
		UserPreferences.saveAccount(id, "walker", "changed1");
		Robolectric.buildService(JYouFirstDataSyncService.class).create().startCommand(0, 1);
		AppFlow.waitUntil(() -> shadowOf(AppFlow.app()).peekNextStartedActivity() != null);
		Intent login = shadowOf(AppFlow.app()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// A service context can only start an activity with FLAG_ACTIVITY_NEW_TASK set.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The account is cleared, with an empty net id and a null user name, and no UPDATE_DATA
		// follows.
		assertEquals("", UserPreferences.getUserNetId());
		assertEquals(null, UserPreferences.getUserInfo().getUserName());
		assertEquals(AppFlow.app().getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
		assertFalse(AppFlow.broadcastSent(UPDATE_DATA));
	}

	@Test
	public void messagesLeftForAGoneSyncServiceAreDroppedButItsToastsStillShow() {
		// The service is created first, so an instance exists while the messages go to a separate
		// handler that has none.
		Robolectric.buildService(JYouFirstDataSyncService.class).create();
		// A handler whose service is gone: made without one, as after the service was collected.
		SyncNotifyHandler handler = new SyncNotifyHandler();
		// Messages 1, 9 and 8 find no service, yet toasts still run: after idling, the latest
		// toast is the no-network text.
		handler.obtainMessage(1, 5, 0).sendToTarget();
		handler.obtainMessage(9).sendToTarget();
		handler.obtainMessage(8).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AppFlow.app().getString(R.string.net_not_conn), ShadowToast.getTextOfLatestToast());
	}
}
