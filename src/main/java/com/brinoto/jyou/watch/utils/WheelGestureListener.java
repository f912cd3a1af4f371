/*
 * Turns touch gestures into WheelView scrolling. A drag moves the wheel directly, a fling starts
 * the view's scroller and its message loop, and a touch during scrolling stops it. The class reads
 * and writes WheelView's fields directly.
 */
package com.brinoto.jyou.watch.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

class WheelGestureListener extends GestureDetector.SimpleOnGestureListener {

	final WheelView wheelView;

	WheelGestureListener(WheelView view) {
		wheelView = view;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		if (wheelView.isScrollingPerformed) {
			wheelView.scroller.forceFinished(true);
			wheelView.clearMessages();
			return true;
		}
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Stores the absolute pixel position, so WheelScrollHandler can subtract later scroller
		// positions from it.
		wheelView.lastScrollY = wheelView.currentItem * wheelView.getItemHeight() + wheelView.scrollingOffset;

		int scrollEnd;
		if (wheelView.isCyclic) {
			scrollEnd = Integer.MAX_VALUE;
		} else
		{
			scrollEnd = wheelView.adapter.getItemsCount() * wheelView.getItemHeight();
		}

		int minScrollEnd = 0;
		if (wheelView.isCyclic) {
			minScrollEnd = -scrollEnd;
		}
		// The velocity is negated and halved. A cyclic wheel may fling either way with no bound;
		// otherwise the range is 0 to the content height. Message 0 makes the loop end with
		// justify.
		wheelView.scroller.fling(0, wheelView.lastScrollY, 0, (int) -velocityY / 2, 0, 0, minScrollEnd, scrollEnd);
		wheelView.setNextMessage(0);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		wheelView.startScrolling();
		wheelView.doScroll((int) -distanceY);
		return true;
	}
}
