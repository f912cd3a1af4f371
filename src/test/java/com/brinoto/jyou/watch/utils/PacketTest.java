/*
 * Checks the byte frames sent to the watch. buildPacket writes a command byte, then two 32-bit
 * fields in big-endian order, then a final byte holding the low eight bits of the sum of the first
 * nine bytes. buildTimeFrame uses the same ten-byte shape, filled with the phone's current date
 * and time.
 */
package com.brinoto.jyou.watch.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PacketTest {

	/**
	 * Narrows each int to a byte, so values over 127 such as 0xFE can be written as they read.
	 */
	static byte[] bytes(int... values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			bytes[i] = (byte) values[i];
		}
		return bytes;
	}

	@Test
	public void packetsCarryTwoBigEndianFieldsAndTheirByteSum() {
		// 9 + 7 + 30 = 46.
		assertArrayEquals(bytes(9, 0, 0, 0, 7, 0, 0, 0, 30, 46), AppUtil.buildPacket((byte) 9, 7, 30));
		// The sum (1102) keeps its low byte.
		assertArrayEquals(bytes(14, 0x12, 0x34, 0x56, 0x78, 0xFE, 0xDC, 0xBA, 0x98, 78),
				AppUtil.buildPacket((byte) 14, 0x12345678, 0xFEDCBA98));
	}

	@Test
	public void timeFrameCarriesThePhonesClockAndItsSum() {
		Calendar now = Calendar.getInstance();
		byte[] frame = AppUtil.buildTimeFrame();
		assertEquals(10, frame.length);
		assertEquals(8, frame[0]);
		// The year spans two bytes, as hundreds and remainder.
		assertEquals(now.get(Calendar.YEAR), frame[1] * 100 + frame[2]);
		// Month as the watch reads it, from 1 to 12.
		assertEquals(now.get(Calendar.MONTH) + 1, frame[3]);
		assertEquals(now.get(Calendar.DATE), frame[4]);
		assertEquals(now.get(Calendar.DAY_OF_WEEK), frame[8]);
		int sent = frame[5] * 3600 + frame[6] * 60 + frame[7];
		int read = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
		// The frame is built after now is read, so its clock may be up to one second later but
		// never earlier.
		assertTrue(sent - read <= 1 && sent >= read);
		int sum = 0;
		for (int i = 0; i < 9; i++) {
			// Bytes are summed unsigned; only the low eight bits are compared with the last byte.
			sum += frame[i] & 0xFF;
		}
		assertEquals((byte) sum, frame[9]);
	}
}
