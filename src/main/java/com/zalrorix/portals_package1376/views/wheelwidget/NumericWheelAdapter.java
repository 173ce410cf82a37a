package com.zalrorix.portals_package1376.views.wheelwidget;

/**
 * Wheel items are the whole numbers from min to max; item i is min + i.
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
		// Both ends are included: 1..12 gives 12 items. A max below min gives zero or a negative
		// count.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return String.valueOf(minValue + index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// The sign counts toward the length: -10..5 gives 3.
		return Math.max(String.valueOf(maxValue).length(),
				String.valueOf(minValue).length());
	}
}
