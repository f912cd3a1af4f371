/*
 * Robolectric tests of AudioCameraActivity, the camera driven by tones. A ToneSource feeds the
 * shadow microphone and PhoneCamera shadows the cameras. Each test opens the screen through
 * open(), which keeps its controller so close() can tear it down. close() must wait until the
 * microphone stops before the source is cleared. The tests cover shutter and switch tones, touch
 * focus mapping, flash and album, preview orientation, and a failed save.
 */
package com.brinoto.jyou.watch.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.activity.setting.SettingTakePhotoActivity;
import com.brinoto.jyou.watch.activity.setting.SettingsRow;
import com.brinoto.jyou.watch.utils.UserPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.PhoneCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneCamera.class)
public class AudioCameraActivityTest {
	/**
	 * JUnit makes a new test instance per test, so each test gets its own tone source.
	 */
	private final ToneSource microphone = new ToneSource();
	/**
	 * Stays null when a test never opens the screen, which tells close() to skip teardown.
	 */
	private ActivityController<AudioCameraActivity> screen;

	@Before
	public void phone() {
		PhoneCamera.install(RuntimeEnvironment.getApplication());
		ShadowAudioRecord.setSource(microphone);
	}

	@After
	public void close() throws Exception {
		if (screen != null) {
			screen.pause().stop().destroy();
			// Teardown must end the screen's recording before clearSource runs, so the test waits
			// for the stop first.
			microphone.awaitStop();
		}
		ShadowAudioRecord.clearSource();
	}

	private AudioCameraActivity open(Intent intent) {
		screen = Robolectric.buildActivity(AudioCameraActivity.class, intent).setup();
		// The activity's surfaceView is passed to CameraScreens.showSurface before any test uses
		// the camera.
		CameraScreens.showSurface(screen.get().surfaceView);
		return screen.get();
	}

	@Test
	public void toneAtShutterPitchTakesPicture() throws Exception {
		Activity photoSettings = SettingsRow.open(R.id.take_photo_setting, SettingTakePhotoActivity.class).get();
		assertEquals(photoSettings.getString(R.string.ly_smart_photo),
				((TextView) photoSettings.findViewById(R.id.title_name)).getText().toString());
		photoSettings.findViewById(R.id.smart_switch).performClick();
		// One second of looper time lets the switch's posted work run before the commit reads its
		// state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		photoSettings.findViewById(R.id.commit_touch).performClick();
		// Turning on the smart photo switch must set both take_photo and take_photo_mode, and the
		// broadcast must carry isChecked true.
		assertTrue(UserPreferences.getBoolean("take_photo") && UserPreferences.getBoolean("take_photo_mode"));
		assertTrue(CameraScreens.lastBroadcast("com.sunwaylife.jyou.ACTION_SWITCH_TO_PHOTO_MODEL").getBooleanExtra("isChecked", false));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView tabs = (GridView) main.findViewById(R.id.main_grid);
		tabs.performItemClick(tabs.getChildAt(4), 4, 4);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.take_picture).performClick();
		Intent cameraIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(AudioCameraActivity.class.getName(), cameraIntent.getComponent().getClassName());

		final AudioCameraActivity camera = open(cameraIntent);
		// The test's name marks 15590 as the shutter pitch.
		microphone.play(15590, 300);
		// The capture counts as finished only when the path is set and the button is enabled
		// again.
		assertTrue(CameraScreens.await(() -> camera.photoPath != null && camera.takePictureButton.isEnabled()));
		File photo = new File(camera.photoPath);
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "AUDIO_DCIM"),
				photo.getParentFile());
		// The file name is 14 digits followed by .jpeg.
		assertTrue(photo.getName().matches("\\d{14}\\.jpeg"));
		FileInputStream in = new FileInputStream(photo);
		// The first two bytes must be 0xFF 0xD8, the JPEG start-of-image marker.
		assertEquals(0xFFD8, in.read() << 8 | in.read());
		in.close();
		// The saved file is announced to the media scanner with its file URI.
		assertEquals(Uri.parse("file://" + photo), CameraScreens.lastBroadcast(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).getData());
		assertNotNull(((BitmapDrawable) camera.lookPhotoButton.getDrawable()).getBitmap());
	}

	@Test
	public void toneAtSwitchPitchTurnsToFrontCamera() throws Exception {
		AudioCameraActivity camera = open(new Intent(RuntimeEnvironment.getApplication(), AudioCameraActivity.class));
		Camera back = camera.camera;
		// The test's name marks 16600 as the switch pitch; the front camera is id 1, the back
		// camera is released and the flash button is hidden.
		microphone.play(16600, 300);
		assertTrue(CameraScreens.await(() -> ShadowCamera.getLastOpenedCameraId() == 1));
		assertTrue(shadowOf(back).isReleased());
		assertEquals(View.GONE, camera.findViewById(R.id.camera_flash_audio).getVisibility());
	}

	@Test
	public void touchFocusesOnAreaMappedFromViewAndClampedAtEdge() throws Exception {
		AudioCameraActivity camera = open(new Intent(RuntimeEnvironment.getApplication(), AudioCameraActivity.class));
		View view = camera.surfaceView;
		// A centre touch gives a 300-wide focus area at ±150 and a metering area 1.5 times as wide
		// at ±225, in the camera's -1000 to 1000 space. A touch at (0, 0) keeps the 300 size but
		// is shifted inside, to -1000 .. -700.
		CameraScreens.touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
		Camera.Parameters parameters = camera.camera.getParameters();
		assertEquals("auto", parameters.getFocusMode());
		assertEquals(new Rect(-150, -150, 150, 150), ((Camera.Area) parameters.getFocusAreas().get(0)).rect);
		assertEquals(new Rect(-225, -225, 225, 225), ((Camera.Area) parameters.getMeteringAreas().get(0)).rect);
		CameraScreens.touch(view, 0, 0);
		assertEquals(new Rect(-1000, -1000, -700, -700), ((Camera.Area) camera.camera.getParameters().getFocusAreas().get(0)).rect);
		// A successful autofocus callback makes the focus button visible.
		shadowOf(camera.camera).invokeAutoFocusCallback(true, camera.camera);
		assertEquals(View.VISIBLE, camera.autoFocusButton.getVisibility());
	}

	@Test
	public void flashTogglesOnLiveCameraAndAlbumOpensGallery() {
		AudioCameraActivity camera = open(new Intent(RuntimeEnvironment.getApplication(), AudioCameraActivity.class));
		// Each click flips the live camera's flash mode, on and then off.
		camera.findViewById(R.id.camera_flash_audio).performClick();
		assertEquals("on", camera.camera.getParameters().getFlashMode());
		camera.findViewById(R.id.camera_flash_audio).performClick();
		assertEquals("off", camera.camera.getParameters().getFlashMode());
		// The album button views the external images collection.
		camera.lookPhotoButton.performClick();
		Intent album = shadowOf(camera).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, album.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album.getData());
	}

	@Test
	public void backCameraWithoutSceneModesPreviewsUprightOnATurnedDisplay() {
		Camera back = Camera.open(0);
		// Removing the back camera's scene-mode list makes the screen start without scene modes,
		// as the test name says.
		back.getParameters().remove("scene-mode-values");
		back.release();
		// With the display turned 270 degrees, the preview must still run and be turned 180
		// degrees.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
		AudioCameraActivity camera = open(new Intent(RuntimeEnvironment.getApplication(), AudioCameraActivity.class));
		assertTrue(shadowOf(camera.camera).isPreviewing());
		assertEquals(180, shadowOf(camera.camera).getDisplayOrientation());
	}

	@Test
	public void failedSaveStillGivesShutterBack() throws Exception {
		AudioCameraActivity camera = open(new Intent(RuntimeEnvironment.getApplication(), AudioCameraActivity.class));
		// A plain file is made at the photo directory's path so the save fails.
		new FileOutputStream(camera.getPhotoDirectory()).close();
		camera.takePictureButton.performClick();
		assertEquals(camera.getString(R.string.image_could_not_be_saved), ShadowToast.getTextOfLatestToast());
		// After the failure both the button and canTakePicture allow the next shot.
		assertTrue(camera.takePictureButton.isEnabled() && camera.canTakePicture);
	}
}
