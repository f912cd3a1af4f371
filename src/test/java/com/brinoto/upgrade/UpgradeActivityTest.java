package com.brinoto.upgrade;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.AppFlow;
import com.brinoto.jyou.watch.activity.MainActivity;
import com.brinoto.jyou.watch.service.WatchService;
import com.brinoto.jyou.watch.utils.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.CloudServer;
import stubs.Watch;
import stubs.UpgradeWatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {
	static final String MAC = "C0:11:22:33:44:66";

	static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static File firmwareFile() {
		return new File(Environment.getExternalStorageDirectory(), "Upgrade/upgrade.bin");
	}

	static byte[] firmware(int size) {
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++) {
			bytes[i] = (byte) (i * 31 + 7);
		}
		return bytes;
	}

	/** A downloaded firmware file, the watch already in upgrade mode; the screen reopened and connected. */
	static UpgradeActivity connectedAfterResume(byte[] firmware, UpgradeWatch upgrade) throws Exception {
		firmwareFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(firmwareFile())) {
			out.write(firmware);
		}
		upgrade.reboot();
		UserPreferences.putString("watch_mac", MAC);
		UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
		idle(26);
		assertTrue(screen.upgradeButton.isEnabled());
		return screen;
	}

	@Test
	public void updateWristbandDownloadsRebootsTheWatchAndWritesTheImage() throws Exception {
		firmwareFile().delete();
		CloudServer.start();
		CloudServer.clear();
		byte[] firmware = firmware(500);
		CloudServer.addFile("com.aceband.jyou.bin", 124, "/fw/w1-124.bin", firmware);
		Watch watch = Watch.appear(MAC, "JYou W1");
		UpgradeWatch upgrade = UpgradeWatch.of(watch);
		UserPreferences.putString("watch_mac", MAC);
		UserPreferences.putString("watch_name", "JYou W1");
		Robolectric.buildService(WatchService.class).create();
		idle(21);
		assertNotNull(watch.await(36, 1));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) main.findViewById(R.id.main_grid)).performItemClick(null, 4, 4);
		idle(0);
		main.findViewById(R.id.update_wristband).performClick();
		UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();

		screen.findViewById(R.id.get_upgrade).performClick();
		assertEquals(View.VISIBLE, screen.downloadProgress.getVisibility());
		AppFlow.waitUntil(() -> screen.downloadProgress.getVisibility() == View.INVISIBLE);
		idle(0);
		assertArrayEquals(firmware, Files.readAllBytes(firmwareFile().toPath()));
		assertEquals(0x12345678, watch.lastCommand(14).a());
		assertFalse(watch.linked());

		idle(26);
		Button start = screen.upgradeButton;
		assertEquals(screen.getString(R.string.button_upgrade_text_start), start.getText().toString());
		start.performClick();
		idle(1);
		assertEquals("100%", ((TextView) screen.findViewById(R.id.progress_text)).getText().toString());
		assertArrayEquals(firmware, Arrays.copyOf(upgrade.image(), 500));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.upgrade_finish_reboot), shadowOf(done).getMessage().toString());

		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1);
		assertFalse(firmwareFile().exists());
		assertFalse(upgrade.upgrading());
		assertTrue(screen.isFinishing());
		idle(21);
		assertTrue(watch.linked());
		assertNotNull(watch.await(36, 2));
	}

	@Test
	public void imageGoesInBlocksOf240AndChunksOf20WithItsXorByteLast() throws Exception {
		byte[] firmware = firmware(500);
		UpgradeWatch upgrade = UpgradeWatch.of(Watch.appear(MAC, "JYou W1"));
		UpgradeActivity screen = connectedAfterResume(firmware, upgrade);
		screen.upgradeButton.performClick();
		idle(1);

		byte xor = 0;
		for (byte b : firmware) {
			xor ^= b;
		}
		byte[] expected = Arrays.copyOf(firmware, 501);
		expected[500] = xor;
		assertArrayEquals(expected, upgrade.image());
		assertEquals(Arrays.asList(240, 21), upgrade.blockSizes());
		List chunks = new ArrayList(Collections.nCopies(25, 20));
		chunks.add(1);
		assertEquals(chunks, upgrade.chunks());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aStatusOtherThanTheAwaitedOneIsShownAndTheUpgradeStops() throws Exception {
		UpgradeWatch upgrade = UpgradeWatch.of(Watch.appear(MAC, "JYou W1"));
		upgrade.memory = 300;
		UpgradeActivity screen = connectedAfterResume(firmware(500), upgrade);
		screen.upgradeButton.performClick();
		idle(1);

		assertEquals("Internal Memory Error. Not enough internal memory space for patch.",
				ShadowToast.getTextOfLatestToast());
		assertEquals(240, upgrade.image().length);
		assertEquals(24, upgrade.chunks().size());
		assertEquals(0, screen.state);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aFirmwareFileGoneAtTheStartStopsTheUpgradeWithItsError() throws Exception {
		UpgradeWatch upgrade = UpgradeWatch.of(Watch.appear(MAC, "JYou W1"));
		UpgradeActivity screen = connectedAfterResume(firmware(500), upgrade);
		firmwareFile().delete();
		screen.upgradeButton.performClick();
		idle(1);

		assertEquals(0, screen.state);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("upgrade.bin"));
		assertEquals(0, upgrade.image().length);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aPausedScreenStopsScanningAndScansAgainWhenResumed() throws Exception {
		firmwareFile().getParentFile().mkdirs();
		firmwareFile().createNewFile();
		UserPreferences.putString("watch_mac", MAC);
		ActivityController<UpgradeActivity> screen = Robolectric.buildActivity(UpgradeActivity.class).setup();
		idle(22);
		screen.pause();
		idle(60);
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
		screen.resume();
		idle(20 + 10 * 5);
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void aWatchNotFoundInTenScansEndsTheScreen() throws Exception {
		firmwareFile().getParentFile().mkdirs();
		firmwareFile().createNewFile();
		UserPreferences.putString("watch_mac", MAC);
		UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
		idle(20 + 9 * 5);
		assertFalse(screen.isFinishing());
		idle(5);
		assertTrue(screen.isFinishing());
		idle(5);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(screen.getString(R.string.upgrade_device_notfund), ShadowToast.getTextOfLatestToast());
	}
}
