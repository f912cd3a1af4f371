/*
 * Drives ApkUpdateService against the local CloudServer in stubs. A user-asked check offers a
 * newer APK, the accepted download reaches the installer and the notification, an up-to-date app
 * is told so only when the user asked, and cancelling stops the download. start runs before each
 * test with an empty server and the network up. It builds a fresh service whose updateDialog,
 * progressDialog, notificationId and apkPath the tests read. Checks and downloads run on their own
 * threads, so settle and AppFlow.waitUntil poll repeatedly instead of idling once.
 */
package com.brinoto.jyou.watch.service;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.GridView;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.AppFlow;
import com.brinoto.jyou.watch.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

import stubs.CloudServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdateServiceTest {
	ApkUpdateService service;

	static byte[] apk(int size) {
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++) {
			// A fixed byte pattern, so the installed file can be compared byte for byte with what
			// the server held.
			bytes[i] = (byte) (i % 251);
		}
		return bytes;
	}

	/** The service the Application starts, built as the phone would. */
	@Before
	public void start() throws Exception {
		CloudServer.start();
		CloudServer.clear();
		AppFlow.network(true);
		// The Application must already have started the service at launch; the instance built
		// below is the one whose fields the tests inspect.
		assertNotNull(AppFlow.startedService(ApkUpdateService.class));
		service = Robolectric.buildService(ApkUpdateService.class).create().get();
	}

	static void ask() {
		// The press_to_update_version flag marks the check as asked for by the user, which is what
		// makes a no-update result show a toast.
		AppFlow.app().sendBroadcast(new Intent("check_update_version").putExtra("press_to_update_version", true));
	}

	/** Runs the main looper until no update thread has been seen for a while. */
	static void settle() throws Exception {
		int[] quiet = { 0 };
		AppFlow.waitUntil(() -> {
			// Seeing either task resets the count, and four quiet polls in a row end the wait.
			quiet[0] = updateThreadRunning() ? 0 : quiet[0] + 1;
			return quiet[0] > 3;
		});
	}

	static boolean updateThreadRunning() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				// Matches any thread whose stack holds a class name ending in UpdateCheckTask or
				// ApkDownloadTask.
				if (frame.getClassName().endsWith("UpdateCheckTask") || frame.getClassName().endsWith("ApkDownloadTask")) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void checkUpdateRowOffersTheNewerApkAndHandsTheDownloadToTheInstaller() throws Exception {
		byte[] apk = apk(350000);
		CloudServer.addFile("com.aceband.jyou", 2, "/apk/jyou-2.apk", apk);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) main.findViewById(R.id.main_grid)).performItemClick(null, 4, 4);
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping the row toasts check_to_update; the dialog then appears from the check's own
		// thread, hence the wait.
		assertEquals(main.getString(R.string.check_to_update), AppFlow.toastAfter(main.findViewById(R.id.check_update_version)));
		AppFlow.waitUntil(() -> service.updateDialog.isShowing());

		((AlertDialog) service.updateDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AppFlow.waitUntil(() -> shadowOf(AppFlow.app()).peekNextStartedActivity() != null);
		Intent install = shadowOf(AppFlow.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded file, and its bytes must match all 350000
		// bytes served.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification done = shadowOf(manager).getNotification(service.notificationId);
		// The finished notification shows 100 percent and the finish text, and the progress dialog
		// is no longer showing.
		assertEquals(100, done.extras.getInt(Notification.EXTRA_PROGRESS));
		assertEquals(main.getString(R.string.update_download_finish), done.extras.getString(Notification.EXTRA_TEXT));
		assertFalse(service.progressDialog.isShowing());
	}

	@Test
	public void noNewerApkIsToldOnlyWhenAskedAndANetworkChangeChecksOncePerDay() throws Exception {
		CloudServer.addFile("com.aceband.jyou", 1, "/apk/jyou-1.apk", apk(100));
		// A connectivity change starts a silent check; with only version 1 on the server, no toast
		// or dialog is shown.
		AppFlow.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(service.updateDialog.isShowing());

		ask();
		AppFlow.waitUntil(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(service.getString(R.string.no_need_update), ShadowToast.getTextOfLatestToast());

		CloudServer.addFile("com.aceband.jyou", 2, "/apk/jyou-2.apk", apk(100));
		// A newer version added later is still not offered by a second connectivity change on the
		// same day.
		AppFlow.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		assertFalse(service.updateDialog.isShowing());
	}

	/** A request whose body never comes keeps the cloud replacement busy until the socket closes. */
	static Socket holdServer() throws Exception {
		Socket socket = new Socket("127.0.0.1", 80);
		// The header promises 9 body bytes but only 1 is sent, so the server thread blocks reading
		// the rest; waitUntil returns once some thread is inside stubs.CloudServer.
		socket.getOutputStream().write("POST /qt/api.action HTTP/1.1\r\nContent-Length: 9\r\n\r\nm".getBytes());
		AppFlow.waitUntil(() -> {
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
				for (StackTraceElement frame : stack) {
					if (frame.getClassName().equals("stubs.CloudServer")) {
						return true;
					}
				}
			}
			return false;
		});
		return socket;
	}

	@Test
	public void cancelStopsTheDownload() throws Exception {
		byte[] apk = apk(2000000);
		CloudServer.addFile("com.aceband.jyou", 2, "/apk/jyou-2.apk", apk);
		ask();
		AppFlow.waitUntil(() -> service.updateDialog.isShowing());

		// While the held request blocks the server, the download is started and then cancelled
		// from the progress dialog; closing the socket at the end of the block frees the server.
		try (Socket busy = holdServer()) {
			((AlertDialog) service.updateDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			((AlertDialog) service.progressDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		settle();
		assertNull(shadowOf(AppFlow.app()).getNextStartedActivity());
		long kept = new File(service.apkPath).length();
		// No install is started, and the file at apkPath holds a partial download of between 1 and
		// 102400 bytes out of the 2000000 served.
		assertTrue(kept > 0 && kept <= 102400);
	}
}
