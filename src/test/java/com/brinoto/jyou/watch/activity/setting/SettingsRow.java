/*
 * Helpers shared by the settings screen tests. They run the app on Robolectric's main looper and
 * advance it explicitly, because taps, tab switches and the watch link all post work that runs
 * only when the looper is idled. open checks the started screen's class and title before returning
 * it. watch must run before any check on frames, since it links the stub watch and waits for the
 * settings push.
 */
package com.brinoto.jyou.watch.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.activity.MainActivity;
import com.brinoto.jyou.watch.service.WatchService;
import com.brinoto.jyou.watch.utils.UserPreferences;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubs.Watch;
import stubs.WatchFrame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the dashboard's Settings tab, taps one of its rows and opens the screen the row starts,
 * whose title must be the text the row passed as ring_remind.
 */
public class SettingsRow {

	/**
	 * Returns the controller already through setup, so the screen is created, started and resumed.
	 */
	public static ActivityController<? extends Activity> open(int rowId, Class<? extends Activity> screen) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView tabs = (GridView) main.findViewById(R.id.main_grid);
		// Position 4 also serves as the item id; the idle lets the tab switch land before the row
		// is looked up.
		tabs.performItemClick(tabs.getChildAt(4), 4, 4);
		idle();
		main.findViewById(rowId).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		ActivityController<? extends Activity> opened = Robolectric.buildActivity(screen, intent).setup();
		TextView title = (TextView) opened.get().findViewById(R.id.title_name);
		// A missing ring_remind falls back to 0, which is not a valid resource, so getString
		// throws.
		assertEquals(main.getString(intent.getIntExtra("ring_remind", 0)), title.getText().toString());
		return opened;
	}

	/** The action bar's commit area. */
	static void commit(Activity screen) {
		screen.findViewById(R.id.commit_touch).performClick();
		idle();
	}

	/** The saved watch in range and linked to WatchService, which has pushed the settings to it. */
	static Watch watch() throws InterruptedException {
		Watch watch = Watch.appear("C0:11:22:33:44:55", "JYou W1");
		// The MAC is stored before the service is created, so the service treats this stub as the
		// saved watch.
		UserPreferences.putString("watch_mac", watch.mac);
		Robolectric.buildService(WatchService.class).create();
		// Gives 21 seconds of looper time for the connection and the settings push; the assertion
		// fails if await returns nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertNotNull(watch.await(36, 1));
		return watch;
	}

	/** A frame the watch received: its two fields and its checksum. */
	static void assertFrame(WatchFrame frame, int a, int d) {
		assertNotNull(frame);
		assertTrue(frame.valid());
		assertEquals(a, frame.a());
		assertEquals(d, frame.d());
	}

	/** Lets a SwitchButton's slide and the other posted work run. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
