/*
 * Sends one history record read request per record to the watch service from its own thread, 200
 * ms apart, with the count fixed at construction.
 */
package com.brinoto.jyou.watch.command;

import com.brinoto.jyou.watch.service.WatchService;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.LogUtil;

import java.lang.ref.WeakReference;

public class HistoryRecordReaderThread extends Thread {
	
	// 手环数据读取的累计条数
	private int readCount = 0;
	/**
	 * Held weakly; once the service is collected, later iterations skip both the send and the
	 * pause.
	 */
	private WeakReference<WatchService> serviceRef;

	public HistoryRecordReaderThread(WatchService watchService, int hisLength) {
		this.serviceRef = new WeakReference<WatchService>(watchService);
		readCount = hisLength;
	}

	@Override
	public void run() {
		try {
			// A count of zero or less sends nothing, and any exception, including an interrupt
			// during the sleep, quietly ends the loop.
			for (int i = 0; i < readCount; i++) {
				LogUtil.logError("---> Read " + i + " history record!");
				byte[] cmds = AppUtil.buildPacket((byte) 49, 0, 0);
				if (this.serviceRef.get() != null) {
					this.serviceRef.get().sendBytes(cmds);
					Thread.sleep(200L);
				}
			}
		} catch (Exception e) {
		}

	}
}
