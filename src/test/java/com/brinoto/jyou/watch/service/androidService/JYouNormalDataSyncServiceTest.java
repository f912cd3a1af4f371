/*
 * Tests the regular two-way sync that the dashboard starts through JYouNormalDataSyncService.
 * Unsynced local rows are uploaded to the CloudServer stub and marked with their cloud ids. Cloud
 * records newer than each stored down time are paged in without duplicating rows already held, and
 * the down times then advance. Every test begins with a signed-in cloud user and all three down
 * times at 1 March 2025, so only records after that time are downloaded. dashboardSync runs the
 * intent the dashboard started, and tests wait for UPDATE_DATA before reading tables; the file
 * also checks that a failed login stops the sync and that destroying the service ends its worker
 * thread.
 */
package com.brinoto.jyou.watch.service.androidService;

import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.TextView;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.AppFlow;
import com.brinoto.jyou.watch.activity.MainActivity;
import com.brinoto.jyou.watch.activity.login.LoginActivity;
import com.brinoto.jyou.watch.dashboard.Dashboard;
import com.brinoto.jyou.watch.db.HealthDao;
import com.brinoto.jyou.watch.model.health.Heart;
import com.brinoto.jyou.watch.model.health.Sleep;
import com.brinoto.jyou.watch.model.health.Step;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubs.CloudServer;

import static com.brinoto.jyou.watch.service.androidService.SyncRecords.cloud;
import static com.brinoto.jyou.watch.service.androidService.SyncRecords.cloudSteps;
import static com.brinoto.jyou.watch.service.androidService.SyncRecords.local;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JYouNormalDataSyncServiceTest {

	private static final String UPDATE_DATA = "com.brinoto.jyou.ACTION_UPDATE_DATA";
	/**
	 * Records at or before this time count as already downloaded; after a sync, each down time
	 * holds the newest record time it reached.
	 */
	private static final String DOWN_TIME = "2025-03-01 00:00:00";
	private String id;

	@Before
	public void user() throws Exception {
		AppFlow.servers();
		id = CloudServer.addUser("walker", "walker@mail.example", "secret1");
		UserPreferences.saveAccount(id, "walker", "secret1");
		UserPreferences.putString("step_down_time", DOWN_TIME);
		UserPreferences.putString("sleep_down_time", DOWN_TIME);
		UserPreferences.putString("heart_down_time", DOWN_TIME);
	}

	/** Opens the dashboard, which starts the regular sync, and runs that sync to its end. */
	private static void dashboardSync() throws Exception {
		// startApp must run first, since the intent comes from the dashboard; one second of looper
		// time lets the service's posted results reach the main thread.
		Intent start = AppFlow.startedService(JYouNormalDataSyncService.class);
		Robolectric.buildService(JYouNormalDataSyncService.class, start).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Inserts an unsynced local step for the test user and returns it, so its generated step id
	 * and create time can be checked.
	 */
	private Step step(String createTime) {
		Step step = new Step();
		step.setCreateTime(createTime);
		step.setStepData(4321);
		step.setTargetStep(8000);
		step.setCalories(150);
		step.setUserId(id);
		HealthDao.insertStep(step);
		return step;
	}

	@Test
	public void dashboardSyncUploadsUnsyncedRowsAndDownloadsNewerRecords() throws Exception {
		// Yesterday's row must be uploaded; the row stamped now belongs to today and stays local
		// with sync 0.
		Step yesterday = step(AppUtil.formatDate(new Date(System.currentTimeMillis() - 86400000L)) + " 23:00:00");
		Step today = step(AppUtil.formatDateTime(new Date()));
		Sleep sleep = new Sleep();
		sleep.setCreateTime("2025-03-05 07:00:00");
		sleep.setSleepTime(400);
		sleep.setSleepType(2);
		sleep.setNetUserId(id);
		HealthDao.insertSleep(sleep);
		Heart heart = new Heart();
		heart.setCreateTime("2025-03-05 08:00:00");
		heart.setHeartData("66");
		heart.setUserId(id);
		HealthDao.insertHeart(heart);
		// The cloud step on 3 March lies after DOWN_TIME and is downloaded; the cloud heart on 20
		// February lies before it and is not, so the heart table keeps only the local row.
		String newer = cloudSteps(id, "2025-03-03 23:00:00", 9000);
		cloud("Heart", id, "2025-02-20 08:00:00", "heartData", "90");

		AppFlow.startApp();
		dashboardSync();
		AppFlow.waitUntil(() -> AppFlow.broadcastSent(UPDATE_DATA));
		Dashboard.settle();

		List cloudSteps = CloudServer.records("Step", id);
		// Two cloud steps: the seeded one at index 0 and yesterday's upload at index 1.
		assertEquals(2, cloudSteps.size());
		Map uploaded = (Map) cloudSteps.get(1);
		assertEquals(yesterday.getCreateTime(), uploaded.get("createTime"));
		assertEquals("4321", uploaded.get("stepData"));
		// An uploaded row gets sync 1 and the cloud id returned for it, read here as "1|id".
		assertEquals("1|" + uploaded.get("id"), local("select sync || '|' || net_step_id from step where step_id=" + yesterday.getStepId()));
		assertEquals("0", local("select sync from step where step_id=" + today.getStepId()));
		assertEquals("400", ((Map) CloudServer.records("Sleep", id).get(0)).get("sleepTime"));
		assertEquals("1", local("select sync from sleep"));
		// Index 1 is the uploaded heart; index 0 is the seeded reading of 90.
		assertEquals("66", ((Map) CloudServer.records("Heart", id).get(1)).get("heartData"));
		assertEquals("1", local("select sync from heart"));
		assertEquals("9000", local("select step_data from step where net_step_id=" + newer));
		// Three local steps: yesterday's, today's and the downloaded one.
		assertEquals("3", local("select count(*) from step"));
		assertEquals("1", local("select count(*) from heart"));
		// The step down time ends at yesterday's row, which is later than the downloaded 3 March
		// record.
		assertEquals(yesterday.getCreateTime(), UserPreferences.getString("step_down_time"));
		assertEquals(AppFlow.app().getString(R.string.upload_data_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downSyncPagesPastTheFirstPageAndKeepsHeldRecordsOnce() throws Exception {
		// Twelve steps from 1 to 12 March, all after DOWN_TIME, fill more than one page.
		for (int day = 1; day <= 12; day++) {
			cloudSteps(id, String.format("2025-03-%02d 22:00:00", day), 100 * day);
		}
		String heldSleep = cloud("Sleep", id, "2025-03-04 07:00:00", "sleepTime", "380", "sleepType", "1");
		cloud("Sleep", id, Dashboard.today("07:00:00"), "sleepTime", "27000", "sleepType", "2");
		// The 4 March night is already held locally as synced and carries the cloud record's id,
		// so the download must not add it again.
		Sleep held = new Sleep();
		held.setCreateTime("2025-03-04 07:00:00");
		held.setSleepTime(380);
		held.setUserId(heldSleep);
		held.setNetUserId(id);
		held.setSync(true);
		HealthDao.insertSleep(held);

		MainActivity main = (MainActivity) AppFlow.startApp();
		dashboardSync();
		AppFlow.waitUntil(() -> AppFlow.broadcastSent(UPDATE_DATA));
		Dashboard.settle();
		// The state tab, open since the start, shows today's downloaded night without a tap.
		TextView sleepLine = (TextView) main.getSupportFragmentManager().findFragmentByTag("tab0").getView().findViewById(R.id.text_sleep);
		assertEquals("7.5" + main.getString(R.string.sleep_date), sleepLine.getText().toString());
		assertEquals("12", local("select count(*) from step"));
		assertEquals("2025-03-12 22:00:00", UserPreferences.getString("step_down_time"));
		// Two sleep rows: the held night once, plus today's, after which the sleep down time moves
		// to today's record.
		assertEquals("2", local("select count(*) from sleep"));
		assertEquals("1", local("select count(*) from sleep where net_sleep_id=" + heldSleep));
		assertEquals(Dashboard.today("07:00:00"), UserPreferences.getString("sleep_down_time"));
	}

	@Test
	public void failedLoginDuringTheSyncClearsTheUserAndOpensLogin() throws Exception {
		// With a changed local password the login fails before any download, so the 3 March step
		// is never stored.
		UserPreferences.saveAccount(id, "walker", "changed1");
		cloudSteps(id, "2025-03-03 23:00:00", 9000);
		AppFlow.startApp();
		dashboardSync();
		// Waits for both effects, because the account is cleared and login is started at different
		// moments.
		AppFlow.waitUntil(() -> "".equals(UserPreferences.getUserNetId()) && shadowOf(AppFlow.app()).peekNextStartedActivity() != null);
		Intent login = shadowOf(AppFlow.app()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(null, UserPreferences.getUserInfo().getUserName());
		assertEquals(AppFlow.app().getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
		assertEquals("0", local("select count(*) from step"));
		assertFalse(AppFlow.broadcastSent(UPDATE_DATA));
	}

	@Test
	public void destroyedServiceEndsItsSyncThread() throws Exception {
		ServiceController sync = Robolectric.buildService(JYouNormalDataSyncService.class).create().startCommand(0, 1);
		// syncThread is the service's private HandlerThread, read by reflection; destroy must end
		// it, so the join returns within five seconds and the thread is dead.
		HandlerThread thread = ReflectionHelpers.getField(sync.get(), "syncThread");
		sync.destroy();
		thread.join(5000);
		assertFalse(thread.isAlive());
	}
}
