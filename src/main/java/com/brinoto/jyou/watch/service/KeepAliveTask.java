/*
 * Sleeps three minutes (1000 * 60 * 3 = 180000 ms) on its own thread, then sends an AppUtil packet
 * built from 0x0d, 0, 0 through owner.service.
 */
package com.brinoto.jyou.watch.service;

import com.brinoto.jyou.watch.utils.AppUtil;

class KeepAliveTask implements Runnable {

	final WatchServiceReceiver owner;

	KeepAliveTask(WatchServiceReceiver owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(1000 * 60 * 3);
			byte[] bs = AppUtil.buildPacket((byte) 0x0d, 0, 0);
			owner.service.sendBytes(bs);
		} catch (InterruptedException e) {
			// An interrupt during the sleep lands here, so no packet is sent.
			e.printStackTrace();
		}
	}
}
