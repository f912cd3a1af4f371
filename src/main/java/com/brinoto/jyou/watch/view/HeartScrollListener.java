package com.brinoto.jyou.watch.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.brinoto.jyou.watch.utils.LogUtil;

class HeartScrollListener extends GestureDetector.SimpleOnGestureListener {
	final MyStateHeartViewShow showView;

	HeartScrollListener(MyStateHeartViewShow view) {
		showView = view;
	}

	public boolean onDown(MotionEvent event) {
		LogUtil.logErrorWithTag("hcc", "get into scollow --->>>>>");
		return true;
	}

	public boolean onScroll(MotionEvent e1,
			MotionEvent e2, float distanceX, float distanceY) {
		// distanceX is positive when the finger moves left, so subtracting it shifts content left.
		showView.startX -= distanceX;
		// Once the content end is inside the view, only scrolling back is allowed
		if (showView.endX <= showView.viewWidth) {
			// A backward scroll keeps the shift above. A forward one pins the content end to the
			// view's right edge.
			if (distanceX >= 0.0F) {
				showView.startX = (showView.viewWidth - showView.contentWidth);
			}
		}
		// startX never exceeds 0, so the content's left edge never passes the view's left edge.
		if (showView.startX > 0.0F) {
			showView.startX = 0.0F;
		}
		showView.postInvalidate();
		return true;
	}
}
