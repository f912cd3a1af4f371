/*
 * Before the real onCreate it waits for WatchService's executor, then resets static fields by
 * reflection so each test starts its app fresh. It then wraps the default crash handler so stack
 * traces are printed. onTerminate undoes the watch link by interrupting threads that run
 * RssiPoller code. reset() is the shared reflective setter, and any reflection failure stops the
 * start with a RuntimeException.
 */
package com.brinoto.jyou.watch;

import com.brinoto.ble.BleScanner;
import com.brinoto.ble.GattManager;
import com.brinoto.jyou.watch.service.WatchService;
import com.brinoto.jyou.watch.utils.DisconnectSoundPlayer;
import com.brinoto.jyou.watch.utils.UserPreferences;
import com.brinoto.upgrade.UpgradeManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric keeps the app's classes loaded from one test to the next; a phone starts each
 * process with them fresh. This clears the static settings store
 * and the Bluetooth link's static state before the app starts again.
 */
public class TestJYouApplication extends JYouApplication {

	@Override
	public void onCreate() {
		try {
			// Frames the last test's app queued for its watch go out before this app links a new one.
			Field executor = WatchService.class.getDeclaredField("executor");
			executor.setAccessible(true);
			CountDownLatch drained = new CountDownLatch(1);
			((Executor) executor.get(null)).execute(drained::countDown);
			// The wait ends when the queued countDown runs or after 20 seconds; the result is
			// ignored, so a timeout lets the start go on.
			drained.await(20, TimeUnit.SECONDS);
			Field prefs = UserPreferences.class.getDeclaredField("prefs");
			prefs.setAccessible(true);
			prefs.set(null, null);
			// reset reads fields by name, so a renamed field makes getDeclaredField throw and the
			// app's start fail.
			reset(BleScanner.class, "adapter", null);
			BleScanner.scannedDevices.clear();
			reset(GattManager.class, "connected", false);
			WatchService.autoConnect = true;
			reset(DisconnectSoundPlayer.class, "player", null);
			reset(UpgradeManager.class, "instance", null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// The resets come before super.onCreate so the app starts from the cleared values.
		super.onCreate();
		// Installed after super.onCreate so the handler it wraps is the one the app set up.
		Thread.setDefaultUncaughtExceptionHandler(new CrashPrinter(Thread.getDefaultUncaughtExceptionHandler()));
	}

	/**
	 * Ends the test's watch link as a process's end would: its RssiPoller threads stop before
	 * Robolectric resets, where a late reading would throw into the app's CrashHandler.
	 */
	@Override
	public void onTerminate() {
		try {
			reset(GattManager.class, "connected", false);
			// Finds live threads with an RssiPoller frame on their stack, interrupts each and
			// waits up to 5 s for it; the break stops after the first match for a thread.
			for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
				for (StackTraceElement frame : e.getValue()) {
					if (frame.getClassName().equals("com.brinoto.ble.RssiPoller")) {
						e.getKey().interrupt();
						e.getKey().join(5000);
						break;
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		super.onTerminate();
	}

	/** Prints what a thread threw before the app's CrashHandler (which ends the JVM) takes it. */
	static class CrashPrinter implements Thread.UncaughtExceptionHandler {
		final Thread.UncaughtExceptionHandler app;

		CrashPrinter(Thread.UncaughtExceptionHandler app) {
			this.app = app;
		}

		public void uncaughtException(Thread thread, Throwable ex) {
			System.err.println("Uncaught in " + thread.getName() + ":");
			ex.printStackTrace();
			// The trace is printed before delegating, because the wrapped handler may not return.
			app.uncaughtException(thread, ex);
		}
	}

	/**
	 * set(null, ...) works only on static fields, which all reset targets are.
	 */
	static void reset(Class type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
