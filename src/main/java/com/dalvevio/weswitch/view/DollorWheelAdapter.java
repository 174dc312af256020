package com.dalvevio.weswitch.view;

/**
 * Wheel items taken from a string array (the currency signs of the price dialog).
 */
public class DollorWheelAdapter implements WheelAdapter {
	private final String[] items;

	public DollorWheelAdapter(String[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		return index >= 0 && index < items.length ? items[index] : null;
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (String item : items) {
			max = Math.max(max, item.length());
		}
		return max;
	}
}
