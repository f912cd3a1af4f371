/*
 * Links a stub watch through WatchService, runs SendProfilePacketsRunnable twice, and inspects the
 * frames the watch received. Each run must send seven 20-byte frames whose first three bytes are
 * 0x2C, 7 and a sequence number from 1 to 7. The first frame carries the type byte, the second
 * holds up to 16 name bytes and the next five hold up to 80 text bytes. Multibyte characters are
 * cut only at whole-character boundaries.
 */
package com.brinoto.jyou.watch.command;

import android.os.Looper;

import com.brinoto.jyou.watch.service.WatchService;
import com.brinoto.jyou.watch.utils.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stubs.Watch;
import stubs.WatchFrame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendProfilePacketsRunnableTest {

	static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/** Bytes 3-8 and 10-19 of the frames, one after the other. */
	static byte[] payload(List frames, int from, int to) {
		// Each frame contributes 16 bytes, so the name frame yields 16 and the five text frames
		// yield 80; byte 9 is skipped, and the test requires it to be 0.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = from; i < to; i++) {
			out.write(((WatchFrame) frames.get(i)).raw, 3, 6);
			out.write(((WatchFrame) frames.get(i)).raw, 10, 10);
		}
		return out.toByteArray();
	}

	@Test
	public void sevenFramesCarryTypeThenNameCutTo16AndTextCutTo80BytesOfWholeCharacters() throws Exception {
		// As WatchLinkTest: the saved watch connects when WatchService starts.
		Watch watch = Watch.appear("C0:11:22:33:44:77", "JYou W1");
		UserPreferences.putString("watch_mac", watch.mac);
		WatchService service = Robolectric.buildService(WatchService.class).create().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertNotNull(watch.await(36, 1));
		// Frames from the link itself come first and are sliced off using this count.
		int before = watch.received().size();

		// 100 digits, longer than the 80-byte text limit.
		String digits = "0123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789";
		new SendProfilePacketsRunnable(service, (byte) 5, "ABCDEFGHIJKLMNOPQRST", digits).run();
		// Each of these characters is 3 UTF-8 bytes. The six-character name is 18 bytes, cut to
		// five characters (15 bytes) and padded to 16. The 300-byte text keeps 26 characters (78
		// bytes) and is padded to 80.
		new SendProfilePacketsRunnable(service, (byte) 1, "一二三四五六", digits.replaceAll("\\d", "汉")).run();
		List frames = watch.received().subList(before, watch.received().size());
		assertEquals(14, frames.size());
		for (int i = 0; i < 14; i++) {
			byte[] raw = ((WatchFrame) frames.get(i)).raw;
			assertEquals(20, raw.length);
			// i % 7 + 1 expects the sequence to restart at 1 for the second run.
			assertArrayEquals(new byte[] { 0x2C, 7, (byte) (i % 7 + 1) }, Arrays.copyOf(raw, 3));
			assertEquals(0, raw[9]);
		}
		// The first frame's byte 4 holds the type 5 passed in, and byte 8 is 1.
		assertArrayEquals(Arrays.copyOf(new byte[] { 0x2C, 7, 1, 0, 5, 0, 0, 0, 1 }, 20), ((WatchFrame) frames.get(0)).raw);
		assertArrayEquals(bytes("ABCDEFGHIJKLMNOP"), payload(frames, 1, 2));
		assertArrayEquals(bytes(digits.substring(0, 80)), payload(frames, 2, 7));
		assertEquals(1, ((WatchFrame) frames.get(7)).raw[4]);
		assertArrayEquals(Arrays.copyOf(bytes("一二三四五"), 16), payload(frames, 8, 9));
		assertArrayEquals(Arrays.copyOf(bytes(digits.substring(0, 26).replaceAll("\\d", "汉")), 80), payload(frames, 9, 14));
	}
}
