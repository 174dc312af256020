/*
 * Makes a ListView report the full height of all its rows, rather than a height limited by its
 * parent.
 */
package com.dalvevio.weswitch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class YListView extends ListView {

	public YListView(Context context) {
		super(context);
	}

	public YListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public YListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * A MeasureSpec keeps its mode in the top two bits. MAX_VALUE >> 2 is the largest size that
	 * still leaves those bits intact.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure with an effectively unbounded height so all items are laid out
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
