/*
 * Sends one history read request per record to the watch service from its own thread, 100 ms
 * apart, with the count fixed at construction.
 */
package com.brinoto.jyou.watch.command;

import com.brinoto.jyou.watch.service.WatchService;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.LogUtil;

import java.lang.ref.WeakReference;

public class HistoryDataReaderThread extends Thread {
	
	// 手环数据读取的累计条数
	private int readCount = 0;
	/**
	 * Held weakly so this thread does not keep the service alive; when it has been collected, each
	 * remaining iteration skips both the send and the pause.
	 */
	private WeakReference<WatchService> serviceRef;

	public HistoryDataReaderThread(WatchService watchService, int historyCount) {
		this.serviceRef = new WeakReference<WatchService>(watchService);
		readCount = historyCount;
	}

	@Override
	public void run() {
		try {
			// With a count of zero or less nothing is sent, and any exception, including an
			// interrupt during the sleep, silently ends the loop.
			for (int i = 0; i < readCount; i++) {
				LogUtil.logError("---> Read " + i + " history record!");
				byte[] cmds = AppUtil.buildPacket((byte) 28, 0, 0);
				if (this.serviceRef.get() != null) {
					this.serviceRef.get().sendBytes(cmds);
					Thread.sleep(100L);
				}
			}
		} catch (Exception e) {
		}
	}
}
