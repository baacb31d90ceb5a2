/*
 * Supplies the consecutive integers from min to max, both included, as strings.
 */
package com.fs.fsfat.time;

/**
 * 数字滚轮的数据提供器：min..max 之间的整数
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// The count includes both ends, e.g. 1..12 gives 12.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// This is the widest label in characters, e.g. 4 for 1900..2100; WheelView uses it to size
		// its width.
		return Math.max(Integer.toString(maxValue).length(), Integer.toString(minValue).length());
	}
}
