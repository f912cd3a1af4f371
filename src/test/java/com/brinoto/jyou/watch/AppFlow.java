/*
 * Static helpers that drive the app under Robolectric, where posted work runs only when a test
 * idles the main looper. Each helper that acts on the screen idles the looper afterwards.
 * waitUntil is the one wait for work that background threads post back, and toastAfter and
 * nextStarted build on it. The last three read the shadow application's started services and
 * broadcasts, or set the network state.
 */
package com.brinoto.jyou.watch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.aceband.jyou.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubs.CloudServer;
import stubs.MailServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the servers, the app's start and waiting for what its threads report. */
public class AppFlow {

	/** The cloud replacement and the mail server, running and empty. */
	public static void servers() throws Exception {
		CloudServer.start();
		CloudServer.clear();
		MailServer.start();
		MailServer.clear();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Splash, then the chooser; returns the screen the chooser opens. */
	public static Activity startApp() throws Exception {
		// The launcher intent opens the splash, whose next intent opens the chooser, whose next
		// intent names the screen built here; each inner step advances the clock 3 seconds.
		return open(StartTest.open(StartTest.open(StartTest.launcher())));
	}

	public static Activity open(Intent intent) throws Exception {
		// The class comes from the intent's component name; asSubclass throws if it is not an
		// Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Runs posted work already due without moving the clock forward, unlike StartTest.open.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Shows the dashboard's settings tab and returns its view. */
	public static View settingsTab(Activity main) {
		GridView grid = (GridView) main.findViewById(R.id.main_grid);
		// Position 4 is the settings tab, whose fragment is added with the tag "tab4".
		grid.performItemClick(null, 4, 4);
		shadowOf(Looper.getMainLooper()).idle();
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("tab4").getView();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Runs the main looper until the condition holds: background threads report through it. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for up to 20 s of real time, idling the main looper each round so that
		// results posted from other threads run.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				// One more idle after success lets work posted by the same step finish before the
				// caller goes on.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("timed out");
	}

	/** Clicks and waits for the next toast; returns its text. */
	public static String toastAfter(View view) throws Exception {
		// The count is taken before the click, so a toast shown earlier cannot satisfy the wait.
		final int shown = ShadowToast.shownToastCount();
		view.performClick();
		waitUntil(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the activity starts another one; returns its intent. */
	public static Intent nextStarted(Activity activity) throws Exception {
		// peek leaves the intent in place for the wait; get then removes it, so the caller
		// receives it once.
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	public static Intent startedService(Class type) {
		// Each intent read here is removed from the shadow's queue, including non-matching ones
		// that come before the match; null means none matched.
		for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null;) {
			if (intent.getComponent().getClassName().equals(type.getName())) {
				return intent;
			}
		}
		return null;
	}

	public static boolean broadcastSent(String action) {
		// Searches every broadcast sent so far in the test, not only new ones.
		for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	public static void network(boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// true gives a connected Wi-Fi network; false leaves no active network at all.
		shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}
}
