package com.zalrorix.portals_package1376.views.wheelwidget;

/**
 * Supplies each item's text and the longest item length.
 */
public interface WheelAdapter {
	
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	int getItemsCount();
	
	/**
	 * Gets a wheel item by index.
	 * @param index the item index
	 * @return the wheel item text
	 */
	String getItem(int index);
	
	/**
	 * Gets maximum item length.
	 * @return the maximum item length
	 */
	int getMaximumLength();
}
