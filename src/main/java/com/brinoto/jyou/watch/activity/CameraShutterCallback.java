package com.brinoto.jyou.watch.activity;

import android.hardware.Camera;

/**
 * Holds the activity but never uses it; onShutter has no body.
 */
class CameraShutterCallback implements Camera.ShutterCallback {
	final CameraActivity activity;

	CameraShutterCallback(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onShutter() {
		// This callback is called just after the shutter that completes
		// capturing the still image.
	}
}
