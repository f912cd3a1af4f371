/*
 * Supports the camera screen tests on Robolectric's main thread. showSurface plays the surface
 * lifecycle a device would, touch sends a press, lastBroadcast finds what the app broadcast, and
 * await pumps the main looper while polling. The helpers share no state.
 */
package com.brinoto.jyou.watch.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Iterator;

import static org.robolectric.Shadows.shadowOf;

/** What the phone does around a camera screen: shows its preview surface, passes on a touch. */
class CameraScreens {

	static void showSurface(SurfaceView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		// Callbacks are copied first, so a callback that adds or removes callbacks inside
		// surfaceCreated cannot break the loop. Creation is reported before the size change, as on
		// a device.
		for (Iterator it = new ArrayList(holder.getCallbacks()).iterator(); it.hasNext();) {
			((SurfaceHolder.Callback) it.next()).surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(PixelFormat.RGBX_8888, view.getWidth(), view.getHeight());
	}

	static void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Only a down event is sent, with equal down and event times and no matching up.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** The last broadcast the app sent with this action, or null. */
	static Intent lastBroadcast(String action) {
		Intent last = null;
		// Keeps the last match in send order, or null when nothing matched.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				last = intent;
			}
		}
		return last;
	}

	/** Runs the main looper's work until the condition holds or 5 s pass. */
	static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// 250 rounds of 20 ms make the 5 s limit, and the looper is idled before each check.
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}
}
