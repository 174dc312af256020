package com.dalvevio.weswitch.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The WheelView picker with a label drawn after the current item (the price wheels' "." and
 * "元/kWh"), reporting changes to OnElectWheelChangedListener.
 */
public class ElectWheelView extends WheelView {
	private final List<OnElectWheelChangedListener> electListeners = new ArrayList<OnElectWheelChangedListener>();

	public ElectWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnElectWheelChangedListener listener) {
		electListeners.add(listener);
	}

	@Override
	protected void notifyChangingListeners(int oldValue, int newValue) {
		super.notifyChangingListeners(oldValue, newValue);
		for (OnElectWheelChangedListener listener : electListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}
}
