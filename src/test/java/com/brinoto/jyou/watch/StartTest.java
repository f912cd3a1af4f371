/*
 * Robolectric tests of the launch path, from splash through the chooser to login or dashboard.
 * open() builds a screen from an intent, advances the clock 3 seconds so its timers fire, and
 * returns the intent that screen started, so calls chain.
 */
package com.brinoto.jyou.watch;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brinoto.jyou.watch.activity.MainActivity;
import com.brinoto.jyou.watch.activity.MainChooseActivity;
import com.brinoto.jyou.watch.activity.login.LoginActivity;
import com.brinoto.jyou.watch.utils.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Opens the screen the intent names, lets its timers run and returns what it opens next. */
	static Intent open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Three seconds of looper time let the screen's delayed start of the next screen fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Returns null when the screen started nothing within those seconds.
		return shadowOf(activity).getNextStartedActivity();
	}

	static Intent launcher() {
		// The intent the system would use to launch the app from its launcher entry.
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	@Test
	public void firstRunGoesFromSplashThroughChooserToLogin() throws Exception {
		Intent chooser = open(launcher());
		assertEquals(MainChooseActivity.class.getName(), chooser.getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), open(chooser).getComponent().getClassName());
	}

	@Test
	public void loggedInUserGoesToDashboard() throws Exception {
		// With an account saved, the chooser opens the dashboard instead of the login screen.
		UserPreferences.saveAccount("7", "walker", "secret1");
		Intent chooser = open(launcher());
		assertEquals(MainActivity.class.getName(), open(chooser).getComponent().getClassName());
	}
}
