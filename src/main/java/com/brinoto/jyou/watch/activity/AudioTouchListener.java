/*
 * Handles a touch on the preview: it sets the focus indicator flag, asks the activity to focus at
 * the raw screen point, and moves the focus button so its top-left corner sits 100 pixels above
 * and to the left of the touch.
 */
package com.brinoto.jyou.watch.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 触摸屏幕，会对焦
 */
class AudioTouchListener implements View.OnTouchListener {
	final AudioSurfaceCallback surfaceCallback;

	AudioTouchListener(AudioSurfaceCallback surfaceCallback) {
		this.surfaceCallback = surfaceCallback;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		surfaceCallback.activity.focusIndicatorEnabled = true;

		float x = event.getRawX();
		float y = event.getRawY();
		surfaceCallback.activity.focusAt(x, y);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				surfaceCallback.activity.autoFocusButton.getLayoutParams());
		layoutParams.leftMargin = (int) x - 100;
		layoutParams.topMargin = (int) y - 100;

		surfaceCallback.activity.autoFocusButton
				.setLayoutParams(layoutParams);

		surfaceCallback.activity.autoFocusButton.setVisibility(View.GONE);

		// Returning true consumes the touch.
		return true;
	}
}
