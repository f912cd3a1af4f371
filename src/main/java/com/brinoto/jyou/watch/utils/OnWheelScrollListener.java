/*
 * Callbacks fired when a WheelView starts and finishes scrolling.
 */
package com.brinoto.jyou.watch.utils;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
