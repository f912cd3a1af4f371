/*
 * Manages the back camera across the preview surface's lifetime. Creation opens the camera,
 * attaches the preview display and installs touch-to-focus; each change reapplies parameters and
 * allows capture; destruction releases the camera. Failures while opening or attaching finish the
 * activity, and an open error is also shown as a toast.
 */
package com.brinoto.jyou.watch.activity;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.brinoto.jyou.watch.utils.LogUtil;

/**
 * 监听器，如果检测到屏幕发生了变化的话，那么就要重新获取摄像参数，并且配置参数
 */
final class CameraSurfaceCallback implements SurfaceHolder.Callback {
	final CameraActivity activity;

	CameraSurfaceCallback(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		LogUtil.logErrorWithTag("camdev", "surfaceChanged" + " width: " + width + "   " + "height: " + height);
		
		activity.setupCameraParameters();
		// Capture is allowed only once parameters have been applied for the current surface size.
		activity.canCapture = true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogUtil.logErrorWithTag("camdev", "surfaceCreated");
		try {
			try {
				activity.camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
			} catch (RuntimeException e) {
				e.printStackTrace();

				Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG)
						.show();
				
				activity.finish();
				
				// Returning here skips the preview setup, since no camera is held.
				return;
			}

			if (activity.camera == null) {
				activity.finish();
			} else {
				activity.camera.setPreviewDisplay(holder);
				activity.preview.setOnTouchListener(new CameraTouchListener(this));
			}

		} catch (Exception e) {
			e.printStackTrace();
			activity.finish();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogUtil.logErrorWithTag("camdev", "surfaceDestroyed");
		/*
		 * Surface will be destroyed when we return, so release the camera.
		 */
		if (activity.camera != null) {
			activity.camera.release();
			activity.camera = null;
		}
	}
}
