/*
 * Drives the app's watch link end to end against the stubbed Watch: binding from the settings
 * search screen, reconnecting a saved watch at start and after a drop, the settings push sent on
 * connect, and the settings page that mirrors the watch. The tests advance the main looper's clock
 * with idle so that the service's delayed scans and reconnects fire. A connect counts as finished
 * once the watch has received a command-36 frame, which is the last frame of the settings push.
 * Stored preferences carry state between the service, the activities and the assertions, so each
 * test seeds them before it creates the service.
 */
package com.brinoto.jyou.watch.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.aceband.jyou.R;
import com.brinoto.ble.GattManager;
import com.brinoto.jyou.watch.activity.MainActivity;
import com.brinoto.jyou.watch.activity.SerchBLEActivity;
import com.brinoto.jyou.watch.utils.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubs.Watch;
import stubs.WatchFrame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {

	/**
	 * The address the stub watch advertises and that connectedWatch stores as the saved watch, so
	 * scan results and settings rows can be matched against it.
	 */
	static final String MAC = "C0:11:22:33:44:55";

	/**
	 * Advances the paused main looper by the given seconds and runs every task that falls due;
	 * idle(0) runs only what is already pending, such as work posted by a click.
	 */
	static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Starts the main screen and clicks grid position 4, which the tests use to open the settings
	 * page; the idle lets the click's posted work finish before any view is read.
	 */
	static MainActivity openSettings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) main.findViewById(R.id.main_grid)).performItemClick(null, 4, 4);
		idle(0);
		return main;
	}

	/** The saved watch is in range when the app starts; returns once the settings push is done. */
	static Watch connectedWatch() throws Exception {
		Watch watch = Watch.appear(MAC, "JYou W1");
		UserPreferences.putString("watch_mac", MAC);
		Robolectric.buildService(WatchService.class).create();
		// Twenty-one seconds of looper time let the service's scan find the advertised watch and
		// connect; the tests use the same span for reconnects after a drop.
		idle(21);
		// await(36, 1) waits for the first frame with command 36, the last of the settings push;
		// the idle after it runs whatever the service posts next.
		assertNotNull(watch.await(36, 1));
		idle(0);
		return watch;
	}

	@Test
	public void settingsBindDeviceFindsBindsAndReleasesTheWatch() throws Exception {
		Watch watch = Watch.appear(MAC, "JYou W1");
		Robolectric.buildService(WatchService.class).create();
		// The service is created before settings opens and given three seconds to start, so the
		// search screen finds it running.
		idle(3);
		MainActivity main = openSettings();
		main.findViewById(R.id.bing_device).performClick();
		SerchBLEActivity screen = Robolectric.buildActivity(SerchBLEActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		screen.findViewById(R.id.commit_touch).performClick();
		// Eleven seconds let one scan finish; the single advertised watch must be the only row in
		// the list.
		idle(11);
		ListView list = screen.getListView();
		assertEquals(1, list.getAdapter().getCount());

		// Tapping the row binds the watch; one second is enough for the link, the stored name and
		// the MAC shown on the screen.
		list.performItemClick(null, 0, 0);
		idle(1);
		assertEquals("JYou W1", UserPreferences.getString("watch_name"));
		assertTrue(watch.linked());
		// The battery report comes only once notifications are on (2902 written).
		assertEquals(4, UserPreferences.getInt("watch_power"));
		assertEquals(MAC, ((TextView) screen.findViewById(R.id.history_device_mac)).getText().toString());
		assertNotNull(watch.await(36, 1));

		// list_top releases the bound watch: the stub sees the link dropped, and the shared
		// GattManager reports no connection.
		screen.findViewById(R.id.list_top).performClick();
		idle(1);
		assertFalse(watch.linked());
		assertFalse(GattManager.isConnected());

		// Bound again from the list, the watch is reconnected after a drop.
		list.performItemClick(null, 0, 0);
		idle(1);
		assertTrue(watch.linked());
		// After a drop, 21 seconds let the service reconnect on its own, which shows the rebound
		// watch is kept as the saved one.
		watch.disconnect();
		idle(21);
		assertTrue(watch.linked());
	}

	@Test
	public void savedWatchConnectsAtStartAndAgainAfterADrop() throws Exception {
		// With the remind flag on, a drop raises a notification and plays a sound.
		UserPreferences.putBoolean("disconnect_remind", true);
		UserPreferences.putInt("warning_distance", 100);
		// The media provider gives every source a 2000 ms length so the shadow player can start,
		// and the descriptor transform turns a descriptor into text carrying its offset, so the
		// data source records where reading began.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		DataSource.setFileDescriptorTransform((fd, offset) -> "sound@" + offset);
		List players = new ArrayList();
		// Collects each MediaPlayer the app creates; the first one is the alarm checked below.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Watch watch = connectedWatch();

		watch.disconnect();
		idle(1);
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1234 is the one posted for the drop; its title must be the disconnect text.
		Notification notice = shadowOf(manager).getNotification(1234);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.disconnect_watch_title),
				notice.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(((MediaPlayer) players.get(0)).isPlaying());
		// The sound is read from where the asset starts inside the package.
		long start = RuntimeEnvironment.getApplication().getAssets().openFd("disconnect.mp3").getStartOffset();
		assertEquals(DataSource.toDataSource("sound@" + start), shadowOf((MediaPlayer) players.get(0)).getDataSource());

		// The watch reported its max heart during the first push; the second push still runs through.
		idle(21);
		assertTrue(watch.linked());
		assertNotNull(watch.await(36, 2));
	}

	@Test
	public void connectPushesStoredSettingsAndSettingsFollowTheWatch() throws Exception {
		UserPreferences.putInt("select_state", 3);
		UserPreferences.putInt("goal_step", 8000);
		UserPreferences.putBoolean("watch_alarm_switch", true);
		UserPreferences.putInt("watch_alarm_hour", 7);
		UserPreferences.putInt("watch_alarm_minute", 30);
		UserPreferences.putInt("sedentary_time", 45);
		UserPreferences.putString("watch_name", "JYou W1");
		Watch watch = connectedWatch();
		StringBuilder pushed = new StringBuilder();
		for (Object frame : watch.received()) {
			WatchFrame f = (WatchFrame) frame;
			// Each frame is written as cmd/first field/second field; command 8 is the time frame,
			// printed bare because its fields follow the clock.
			pushed.append(f.cmd == 8 ? "8" : f.cmd + "/" + f.a() + "/" + f.d()).append(' ');
		}
		// The order is fixed and the values come from the preferences seeded above: select_state 3
		// gives 6/0/3, goal 8000 gives 3/0/8000, the 7:30 alarm with its switch on gives 9/7/30,
		// and sedentary 45 gives 36/0/45, which ends the push.
		assertEquals("6/0/3 1/0/152 3/0/8000 9/7/30 8 29/0/0 50/0/0 38/43200/50400 39/75600/28800 36/0/45 ",
				pushed.toString());

		MainActivity main = openSettings();
		assertEquals("JYou W1", ((TextView) main.findViewById(R.id.device_text)).getText().toString());
		assertEquals(MAC, ((TextView) main.findViewById(R.id.device_mac)).getText().toString());
		// Syncing the time sends a second command-8 frame; bytes 1 and 2 hold the year as hundreds
		// and remainder, so 2025 is sent as 20 and 25.
		main.findViewById(R.id.sync_time_setting).performClick();
		idle(0);
		WatchFrame time = watch.lastCommand(8);
		assertEquals(2, watch.count(8));
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), time.raw[1] * 100 + time.raw[2]);
		assertEquals(main.getString(R.string.sync_time_success), ShadowToast.getTextOfLatestToast());

		// A max heart report from the watch appears on the open settings page with the unit text
		// appended.
		watch.sendMaxHeart(140);
		idle(0);
		assertEquals("140" + main.getString(R.string.heart_date),
				((TextView) main.findViewById(R.id.max_heart)).getText().toString());
	}

	@Test
	public void scanAndDropMessagesLeftForAGoneServiceAreDropped() {
		// A service that was destroyed and collected leaves its handler's weak reference empty.
		WatchServiceHandler handler = new WatchServiceHandler(null);
		// Messages 2 and 3 reach a handler that has no service; after eleven seconds no drop
		// notification may exist, so the handler ignores them instead of acting or failing.
		handler.obtainMessage(2).sendToTarget();
		handler.obtainMessage(3).sendToTarget();
		idle(11);
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(manager).getNotification(1234));
	}
}
