/*
 * Robolectric tests of CameraActivity, the camera worked by the watch's photo button. A stub Watch
 * or a direct ACTION_TAKE_PHOTO broadcast presses the button. The cameraActive flag in the OURINFO
 * preferences decides whether a press opens a camera screen or shoots with the open one. open()
 * builds the screen and passes its preview to CameraScreens.showSurface. Other tests cover focus
 * areas and naming and saving photos.
 */
package com.brinoto.jyou.watch.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.service.WatchService;
import com.brinoto.jyou.watch.utils.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import stubs.PhoneCamera;
import stubs.Watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneCamera.class)
public class CameraActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void phone() {
		PhoneCamera.install(app);
	}

	private static ActivityController<CameraActivity> open(Intent intent) {
		ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class, intent).setup();
		CameraScreens.showSurface(screen.get().preview);
		return screen;
	}

	private boolean cameraActive() {
		// By the tests, this is true after the service starts and after the screen pauses, and
		// false while CameraActivity is open.
		return app.getSharedPreferences("OURINFO", Context.MODE_PRIVATE).getBoolean("cameraActive", false);
	}

	private String pressWatchButton() {
		// Sends the broadcast the watch button causes; returns the class of the screen it opened,
		// or null when none opened.
		app.sendBroadcast(new Intent("com.brinoto.jyou.ACTION_TAKE_PHOTO"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		return started == null ? null : started.getComponent().getClassName();
	}

	@Test
	public void watchPhotoButtonSavesJpegInSettingsCamera() throws Exception {
		Watch watch = Watch.appear("C0:11:22:33:44:55", "JYou W1");
		// The saved watch_mac points the service at the stub watch.
		UserPreferences.putString("watch_mac", watch.mac);
		Robolectric.buildService(WatchService.class).create();
		// Twenty-one seconds of looper time pass before the watch is asked for command 36.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertNotNull(watch.await(36, 1));
		// With no camera screen open, the press opens CameraActivity.
		assertTrue(watch.press(Watch.PHOTO));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CameraActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView tabs = (GridView) main.findViewById(R.id.main_grid);
		tabs.performItemClick(tabs.getChildAt(4), 4, 4);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.take_picture).performClick();
		// Opening the camera from the tab sends exactly one command 37 to the watch, with D equal
		// to 1.
		assertTrue(CameraScreens.await(() -> watch.count(37) == 1));
		assertEquals(1, watch.lastCommand(37).d());
		final CameraActivity camera = open(shadowOf(main).getNextStartedActivity()).get();

		// With the screen open, a second press shoots, and the photo lands in JYOU_DCIM.
		assertTrue(watch.press(Watch.PHOTO));
		assertTrue(CameraScreens.await(() -> camera.filePath != null));
		File photo = new File(camera.filePath);
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "JYOU_DCIM"),
				photo.getParentFile());
		FileInputStream in = new FileInputStream(photo);
		assertEquals(0xFFD8, in.read() << 8 | in.read());
		in.close();
		assertEquals(Uri.parse("file://" + photo),
				CameraScreens.lastBroadcast(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).getData());
		assertNotNull(((BitmapDrawable) camera.albumButton.getDrawable()).getBitmap());
	}

	@Test
	public void watchButtonOpensClosedCameraAndShootsWithOpenOne() {
		Robolectric.buildService(WatchService.class).create();
		assertTrue(cameraActive());
		assertEquals(CameraActivity.class.getName(), pressWatchButton());
		UserPreferences.putBoolean("take_photo_mode", true);
		// With take_photo_mode set, the same press opens the audio camera instead.
		assertEquals(AudioCameraActivity.class.getName(), pressWatchButton());
		UserPreferences.putBoolean("take_photo_mode", false);

		ActivityController<CameraActivity> screen = open(new Intent(app, CameraActivity.class));
		assertFalse(cameraActive());
		// While the screen is open a press starts nothing; it sends ACTION_TACKPICTURE and a photo
		// is taken.
		assertNull(pressWatchButton());
		assertNotNull(CameraScreens.lastBroadcast("com.brinoto.jyou.ACTION_TACKPICTURE"));
		assertNotNull(screen.get().filePath);

		// Pausing finishes the screen and sets the flag back; with take_photo off, a press then
		// opens nothing.
		screen.pause();
		assertTrue(cameraActive() && screen.get().isFinishing());
		UserPreferences.putBoolean("take_photo", false);
		assertNull(pressWatchButton());
	}

	@Test
	public void touchFocusesOnAreaKeptInsideDriverSpace() {
		CameraActivity camera = open(new Intent(app, CameraActivity.class)).get();
		View view = camera.preview;
		CameraScreens.touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
		Camera.Parameters parameters = camera.camera.getParameters();
		assertEquals(new Rect(-150, -150, 150, 150), ((Camera.Area) parameters.getFocusAreas().get(0)).rect);
		// A touch at the far corner pushes the 300-wide focus area back inside to 700 .. 1000 and
		// trims the 450-wide metering area to 550 .. 1000.
		CameraScreens.touch(view, view.getWidth(), view.getHeight());
		parameters = camera.camera.getParameters();
		assertEquals(new Rect(700, 700, 1000, 1000), ((Camera.Area) parameters.getFocusAreas().get(0)).rect);
		assertEquals(new Rect(550, 550, 1000, 1000), ((Camera.Area) parameters.getMeteringAreas().get(0)).rect);
		RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) camera.autoFocusIndicator.getLayoutParams();
		// The focus indicator's left margin is the view width less 100.
		assertEquals(view.getWidth() - 100, at.leftMargin);
		shadowOf(camera.camera).invokeAutoFocusCallback(true, camera.camera);
		assertEquals(View.VISIBLE, camera.autoFocusIndicator.getVisibility());
	}

	@Test
	public void pictureIsNamedByCaptureTimeAndFailedSaveAllowsNextShot() throws Exception {
		CameraActivity camera = open(new Intent(app, CameraActivity.class)).get();
		// Times taken before and after the shot bound the name, to the second.
		SimpleDateFormat second = new SimpleDateFormat("yyyyMMddHHmmss");
		String before = second.format(new Date());
		camera.findViewById(R.id.camera_take_picture).performClick();
		String name = new File(camera.filePath).getName();
		assertTrue(name.matches("\\d{14}\\.jpeg"));
		// Fixed-width digit strings compare in time order, and the bare "before" is a prefix of a
		// name from the same second, so it sorts first.
		assertTrue(name.compareTo(before) >= 0 && name.compareTo(second.format(new Date()) + ".jpeg") <= 0);

		// The directory is emptied, deleted and replaced by a plain file, so the next save fails.
		File dir = camera.getSaveDirectory();
		for (File old : dir.listFiles()) {
			old.delete();
		}
		dir.delete();
		new FileOutputStream(dir).close();
		camera.findViewById(R.id.camera_take_picture).performClick();
		assertEquals("Image could not be saved.", ShadowToast.getTextOfLatestToast());
		// After the failure the toast reports it and canCapture allows the next shot.
		assertTrue(camera.canCapture);
	}
}
