package com.brinoto.jyou.watch.command;

import com.brinoto.jyou.watch.service.WatchService;
import com.brinoto.jyou.watch.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

/**
 * Sends a profile as seven 20-byte frames: a header with the command, one name frame, then five
 * remark frames. Each frame starts with 0x2C 0x07, and index 2 holds its sequence number 1 to 7.
 */
public class SendProfilePacketsRunnable implements Runnable {

	private WeakReference<WatchService> serviceRef;
	private byte command;
	private String name;
	private String remark;

	public SendProfilePacketsRunnable(WatchService watchService,
			byte command, String name, String remark) {
		this.serviceRef = new WeakReference<WatchService>(watchService);
		this.command = command;
		this.name = name;
		this.remark = remark;
	}

	private void logPacket(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(b).append(",");
		}
		LogUtil.logError("---> send message byte:" + sb.toString());
	}

	// 取最长的前缀，使其UTF-8字节数不超过maxByteSize，并补零到maxByteSize长度；无法得到时返回null
	private byte[] toFixedBytes(String srcStr, int maxByteSize) {
		try {
			int maxLength = srcStr.length();
			// Drops one character per step, so the cost grows with the square of the length. An
			// empty string never enters the loop and returns null.
			for (int i = maxLength; i > 0; i--) {
				String t = srcStr.subSequence(0, i).toString();
				byte[] tb = t.getBytes("UTF-8");
				if (tb.length <= maxByteSize) {
					LogUtil.logError("--->will send:" + t);
					byte[] destb = new byte[maxByteSize];
					System.arraycopy(tb, 0, destb, 0, tb.length);
					return destb;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void run() {
		// 1.头包：携带command
		byte[] packet1 = new byte[20];
		packet1[0] = (byte) 0x2C;
		packet1[1] = (byte) 0x07;
		packet1[2] = (byte) 0x01;
		packet1[3] = (byte) 0x00;
		packet1[4] = (byte) command;
		packet1[5] = (byte) 0x00;
		packet1[6] = (byte) 0x00;
		packet1[7] = (byte) 0x00;
		packet1[8] = (byte) 0x01;
		// Each frame is sent only if the service is still alive. Later frames are still built and
		// tried, so the watch can receive only part of the sequence.
		if (this.serviceRef.get() != null) {
			logPacket(packet1);
			this.serviceRef.get().sendBytes(packet1);
		}
		// 2.名字包：16字节分为6+10，分别写入第3位和第10位起
		byte[] packet2 = new byte[20];
		packet2[0] = (byte) 0x2C;
		packet2[1] = (byte) 0x07;
		packet2[2] = (byte) 0x02;
		byte[] nameRaw = toFixedBytes(name, 16);
		if (nameRaw != null) {
			// Payload goes into bytes 3-8 and 10-19. Index 9 always stays zero. If the name yields
			// null, the frame is sent with a zeroed payload.
			System.arraycopy(nameRaw, 0, packet2, 3, 6);
			System.arraycopy(nameRaw, 6, packet2, 10, 10);
		}
		if (this.serviceRef.get() != null) {
			logPacket(packet2);
			this.serviceRef.get().sendBytes(packet2);
		}

		// 3~7.备注包：80字节，每包16字节
		byte[] remarkRaw = toFixedBytes(remark, 80);
		byte[] packet3 = new byte[20];
		packet3[0] = (byte) 0x2C;
		packet3[1] = (byte) 0x07;
		packet3[2] = (byte) 0x03;
		if (remarkRaw != null) {
			System.arraycopy(remarkRaw, 0, packet3, 3, 6);
			System.arraycopy(remarkRaw, 6, packet3, 10, 10);
		}
		if (this.serviceRef.get() != null) {
			logPacket(packet3);
			this.serviceRef.get().sendBytes(packet3);
		}
		byte[] packet4 = new byte[20];
		packet4[0] = (byte) 0x2C;
		packet4[1] = (byte) 0x07;
		packet4[2] = (byte) 0x04;
		if (remarkRaw != null) {
			System.arraycopy(remarkRaw, 16, packet4, 3, 6);
			System.arraycopy(remarkRaw, 22, packet4, 10, 10);
		}
		if (this.serviceRef.get() != null) {
			logPacket(packet4);
			this.serviceRef.get().sendBytes(packet4);
		}
		byte[] packet5 = new byte[20];
		packet5[0] = (byte) 0x2C;
		packet5[1] = (byte) 0x07;
		packet5[2] = (byte) 0x05;
		if (remarkRaw != null) {
			System.arraycopy(remarkRaw, 32, packet5, 3, 6);
			System.arraycopy(remarkRaw, 38, packet5, 10, 10);
		}
		if (this.serviceRef.get() != null) {
			logPacket(packet5);
			this.serviceRef.get().sendBytes(packet5);
		}
		byte[] packet6 = new byte[20];
		packet6[0] = (byte) 0x2C;
		packet6[1] = (byte) 0x07;
		packet6[2] = (byte) 0x06;
		if (remarkRaw != null) {
			System.arraycopy(remarkRaw, 48, packet6, 3, 6);
			System.arraycopy(remarkRaw, 54, packet6, 10, 10);
		}
		if (this.serviceRef.get() != null) {
			logPacket(packet6);
			this.serviceRef.get().sendBytes(packet6);
		}
		byte[] packet7 = new byte[20];
		packet7[0] = (byte) 0x2C;
		packet7[1] = (byte) 0x07;
		packet7[2] = (byte) 0x07;
		if (remarkRaw != null) {
			System.arraycopy(remarkRaw, 64, packet7, 3, 6);
			System.arraycopy(remarkRaw, 70, packet7, 10, 10);
		}
		if (this.serviceRef.get() != null) {
			logPacket(packet7);
			this.serviceRef.get().sendBytes(packet7);
		}
	}

}
