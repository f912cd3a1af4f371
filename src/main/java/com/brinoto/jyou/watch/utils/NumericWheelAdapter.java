/*
 * Gives a wheel the whole numbers from minValue to maxValue inclusive, optionally formatted with a
 * String.format pattern; the no-argument constructor covers 0 to 9.
 */
package com.brinoto.jyou.watch.utils;

public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;

	private int maxValue;

    private String format;

    public NumericWheelAdapter(int minValue, int maxValue) {
	this(minValue, maxValue, null);
    }

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
	this.minValue = minValue;
	this.maxValue = maxValue;
	this.format = format;
    }

    public NumericWheelAdapter() {
	this(0, 9);
    }

    @Override
    public String getItem(int index) {
	String itemValue = null;
	// An index outside the range gives null; index 3 over 5..12 gives "8".
	if (index >= 0 && index < getItemsCount()) {
	    int value = minValue + index;
	    itemValue = format != null ? String.format(format, value) : Integer.toString(value);
	}
	return itemValue;
    }

    @Override
    public int getItemsCount() {
	return maxValue - minValue + 1;
    }

    @Override
    public int getMaximumLength() {
	// Character width of the widest value, plus one for a minus sign; the range -12..5 gives 3.
	int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
	int maxLen = Integer.toString(max).length();
	if (minValue < 0) {
	    maxLen++;
	}
	return maxLen;
    }

}
