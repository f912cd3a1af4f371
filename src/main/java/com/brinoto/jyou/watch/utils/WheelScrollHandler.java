/*
 * Runs one step of the scroller animation per message. Each step applies the pixel change since
 * the last step and reposts until the scroller finishes. Then it calls justify for message 0 and
 * finishScrolling otherwise.
 */
package com.brinoto.jyou.watch.utils;

import android.os.Handler;
import android.os.Message;

class WheelScrollHandler extends Handler {
	final WheelView wheelView;

	WheelScrollHandler(WheelView view) {
		wheelView = view;
	}

	@Override
	public void handleMessage(Message msg) {
		wheelView.scroller.computeScrollOffset();
		int currY = wheelView.scroller.getCurrY();
		int delta = wheelView.lastScrollY - currY;
		wheelView.lastScrollY = currY;
		if (delta != 0) {
			wheelView.doScroll(delta);
		}

		// Within one pixel of the target, the scroller is forced to finish.
		if (Math.abs(currY - wheelView.scroller.getFinalY()) < MIN_SCROLL_DISTANCE) {
			currY = wheelView.scroller.getFinalY();
			wheelView.scroller.forceFinished(true);
		}
		if (!wheelView.scroller.isFinished()) {
			wheelView.animationHandler.sendEmptyMessage(msg.what);
		} else if (msg.what == 0) {
			wheelView.justify();
		} else {
			wheelView.finishScrolling();
		}
	}

	private static final int MIN_SCROLL_DISTANCE = 1;
}
