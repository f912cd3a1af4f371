/*
 * Binder that carries the WatchService passed to its constructor.
 */
package com.brinoto.jyou.watch.service;

import android.os.Binder;

public class WatchBinder extends Binder {
	final WatchService service;

	public WatchBinder(WatchService service) {
		this.service = service;
	}

}
