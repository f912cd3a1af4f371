package com.brinoto.jyou.watch.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

class CameraTouchListener implements View.OnTouchListener {
	final CameraSurfaceCallback surfaceCallback;

	CameraTouchListener(CameraSurfaceCallback surfaceCallback) {
		this.surfaceCallback = surfaceCallback;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// set indicator status
		surfaceCallback.activity.showFocusIndicator = true;
		// get position you clicked
		float x = event.getRawX(); // raw screen coordinates
		float y = event.getRawY(); // raw screen coordinates

		surfaceCallback.activity.focusOnTouch(x, y);

		/*
		 * make indicator located at the position you clicked.
		 */
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(surfaceCallback.activity.autoFocusIndicator.getLayoutParams());
		
		// Puts the indicator's top-left 100 px up and left of the touch, e.g. (540, 960) gives
		// margins (440, 860).
		layoutParams.leftMargin = (int) x - 100;
		layoutParams.topMargin = (int) y - 100;			

		surfaceCallback.activity.autoFocusIndicator.setLayoutParams(layoutParams);					
		// Repositioned but left hidden here. Returning true consumes the touch.
		surfaceCallback.activity.autoFocusIndicator.setVisibility(View.GONE);

		return true;
	}
}
