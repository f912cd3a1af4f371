/*
 * Shows the crash toast from a new thread.
 */
package com.brinoto.jyou.watch.background;

import android.os.Looper;
import android.widget.Toast;

import com.aceband.jyou.R;

class ErrorToastThread extends Thread {
	final CrashHandler owner;
	ErrorToastThread(CrashHandler owner){
		super();
		this.owner = owner;
	}
	@Override
	public void run() {
		// Toast needs a Looper on the calling thread, and loop keeps that thread running so the
		// toast can show.
		Looper.prepare();
		Toast.makeText(owner.context, R.string.error_hint, Toast.LENGTH_LONG).show();
		Looper.loop();
	}
}
