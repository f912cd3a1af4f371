/*
 * Source for a wheel's data: item text by index, item count, and the longest text length.
 */
package com.brinoto.jyou.watch.utils;

public interface WheelAdapter {
	String getItem(int index);

	int getItemsCount();

	int getMaximumLength();
}
