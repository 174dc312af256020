// Stand-in for the charting library's SimpleSeriesRenderer (org.achartengine.renderer), which no
// registry serves: how one series is drawn (colour, value labels on the bars).
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

public class SimpleSeriesRenderer {
	private int color = Color.BLUE;
	private boolean displayChartValues;
	private float chartValuesTextSize = 10;
	private Align chartValuesTextAlign = Align.CENTER;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setDisplayChartValues(boolean display) {
		displayChartValues = display;
	}

	public boolean isDisplayChartValues() {
		return displayChartValues;
	}

	public void setChartValuesTextSize(float textSize) {
		chartValuesTextSize = textSize;
	}

	public float getChartValuesTextSize() {
		return chartValuesTextSize;
	}

	public void setChartValuesTextAlign(Align align) {
		chartValuesTextAlign = align;
	}

	public Align getChartValuesTextAlign() {
		return chartValuesTextAlign;
	}
}
