/*
 * Ties the back camera's lifetime to the preview surface. When the surface is created it opens the
 * camera and attaches the preview and a touch-to-focus listener; each size or format change
 * reconfigures through the activity; when the surface is destroyed it releases the camera. A
 * failure to open or attach finishes the activity.
 */
package com.brinoto.jyou.watch.activity;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.widget.Toast;

final class AudioSurfaceCallback implements SurfaceHolder.Callback {

	final AudioCameraActivity activity;

	public AudioSurfaceCallback(AudioCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		activity.configureCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			try {
				activity.camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
			} catch (Exception e) {
				Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
				activity.finish();

				return;
			}

			if (activity.camera == null) {
				activity.finish();

				return;
			}

			activity.camera.setPreviewDisplay(holder); 
			activity.surfaceView.setOnTouchListener(new AudioTouchListener(
					this));

		} catch (Exception e) {
			activity.finish();
		}
		
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Surface will be destroyed when we return, so release the camera.
		if (activity.camera != null) {
			activity.camera.release();
			// Clearing the field lets other code see that no camera is held.
			activity.camera = null;
		}
	}
}
