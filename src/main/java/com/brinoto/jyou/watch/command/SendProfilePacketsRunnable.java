/*
 * Sends a profile entry to the watch as seven 20-byte packets in a fixed order: a header carrying
 * the command byte, one name packet, then five remark packets. The name and remark are cut by
 * toFixedBytes to fit 16 and 80 UTF-8 bytes. Each payload packet carries 16 bytes, split into 6 at
 * offset 3 and 10 at offset 10, so byte 9 stays zero. Every send goes through the weakly held
 * service and is skipped once it is gone.
 */
package com.brinoto.jyou.watch.command;

import com.brinoto.jyou.watch.service.WatchService;
import com.brinoto.jyou.watch.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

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

	/**
	 * Bytes print as signed decimals, so 0xC8 appears as -56.
	 */
	private void logPacket(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(b).append(",");
		}
		LogUtil.logError("---> send message byte:" + sb.toString());
	}

	// 取最长的前缀，使其UTF-8字节数不超过maxByteSize，并补零到maxByteSize长度；无法得到时返回null
	private byte[] toFixedBytes(String srcStr, int maxByteSize) {
		// The prefix shrinks one char at a time. For example, with a limit of 16 and ten 3-byte
		// characters, i=10 gives 30 bytes and i=5 gives 15 bytes, which is kept with one zero of
		// padding. An empty string skips the loop and returns null.
		try {
			int maxLength = srcStr.length();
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
		byte[] headerPacket = new byte[20];
		// Bytes 0 and 1 are the same in all seven packets, and byte 2 numbers the packet from 1 to
		// 7.
		headerPacket[0] = (byte) 0x2C;
		headerPacket[1] = (byte) 0x07;
		headerPacket[2] = (byte) 0x01;
		headerPacket[3] = (byte) 0x00;
		headerPacket[4] = command;
		headerPacket[5] = (byte) 0x00;
		headerPacket[6] = (byte) 0x00;
		headerPacket[7] = (byte) 0x00;
		headerPacket[8] = (byte) 0x01;
		// The service is checked before each send, so if it is collected midway, earlier packets
		// are already out and later ones are dropped.
		if (this.serviceRef.get() != null) {
			logPacket(headerPacket);
			this.serviceRef.get().sendBytes(headerPacket);
		}
		// 2.名字包：16字节分为6+10，分别写入第3位和第10位起
		byte[] namePacket = new byte[20];
		namePacket[0] = (byte) 0x2C;
		namePacket[1] = (byte) 0x07;
		namePacket[2] = (byte) 0x02;
		byte[] nameRaw = toFixedBytes(name, 16);
		// A null name leaves bytes 3 to 19 zero, but the packet is still sent.
		if (nameRaw != null) {
			System.arraycopy(nameRaw, 0, namePacket, 3, 6);
			System.arraycopy(nameRaw, 6, namePacket, 10, 10);
		}
		if (this.serviceRef.get() != null) {
			logPacket(namePacket);
			this.serviceRef.get().sendBytes(namePacket);
		}

		// 3~7.备注包：80字节，每包16字节
		byte[] remarkRaw = toFixedBytes(remark, 80);
		// remarkRaw is sliced 16 bytes per packet: packet k (1 to 5) copies from offsets 16(k-1)
		// and 16(k-1)+6, so packet 3 takes bytes 32 to 37 and 38 to 47.
		byte[] remarkPacket1 = new byte[20];
		remarkPacket1[0] = (byte) 0x2C;
		remarkPacket1[1] = (byte) 0x07;
		remarkPacket1[2] = (byte) 0x03;
		// A null remark leaves all five remark packets blank, but they are still sent.
		if (remarkRaw != null) {
			System.arraycopy(remarkRaw, 0, remarkPacket1, 3, 6);
			System.arraycopy(remarkRaw, 6, remarkPacket1, 10, 10);
		}
		if (this.serviceRef.get() != null) {
			logPacket(remarkPacket1);
			this.serviceRef.get().sendBytes(remarkPacket1);
		}
		byte[] remarkPacket2 = new byte[20];
		remarkPacket2[0] = (byte) 0x2C;
		remarkPacket2[1] = (byte) 0x07;
		remarkPacket2[2] = (byte) 0x04;
		if (remarkRaw != null) {
			System.arraycopy(remarkRaw, 16, remarkPacket2, 3, 6);
			System.arraycopy(remarkRaw, 22, remarkPacket2, 10, 10);
		}
		if (this.serviceRef.get() != null) {
			logPacket(remarkPacket2);
			this.serviceRef.get().sendBytes(remarkPacket2);
		}
		byte[] remarkPacket3 = new byte[20];
		remarkPacket3[0] = (byte) 0x2C;
		remarkPacket3[1] = (byte) 0x07;
		remarkPacket3[2] = (byte) 0x05;
		if (remarkRaw != null) {
			System.arraycopy(remarkRaw, 32, remarkPacket3, 3, 6);
			System.arraycopy(remarkRaw, 38, remarkPacket3, 10, 10);
		}
		if (this.serviceRef.get() != null) {
			logPacket(remarkPacket3);
			this.serviceRef.get().sendBytes(remarkPacket3);
		}
		byte[] remarkPacket4 = new byte[20];
		remarkPacket4[0] = (byte) 0x2C;
		remarkPacket4[1] = (byte) 0x07;
		remarkPacket4[2] = (byte) 0x06;
		if (remarkRaw != null) {
			System.arraycopy(remarkRaw, 48, remarkPacket4, 3, 6);
			System.arraycopy(remarkRaw, 54, remarkPacket4, 10, 10);
		}
		if (this.serviceRef.get() != null) {
			logPacket(remarkPacket4);
			this.serviceRef.get().sendBytes(remarkPacket4);
		}
		byte[] remarkPacket5 = new byte[20];
		remarkPacket5[0] = (byte) 0x2C;
		remarkPacket5[1] = (byte) 0x07;
		remarkPacket5[2] = (byte) 0x07;
		if (remarkRaw != null) {
			System.arraycopy(remarkRaw, 64, remarkPacket5, 3, 6);
			System.arraycopy(remarkRaw, 70, remarkPacket5, 10, 10);
		}
		if (this.serviceRef.get() != null) {
			logPacket(remarkPacket5);
			this.serviceRef.get().sendBytes(remarkPacket5);
		}
	}

}
