// Stand-in for the charting library's XYMultipleSeriesRenderer (org.achartengine.renderer), which
// no registry serves: the settings of one XY chart and its series renderers.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XYMultipleSeriesRenderer {
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private final Map<Double, String> xTextLabels = new LinkedHashMap<Double, String>();
	private int yLabels = 5;
	/**
	 * These bounds start at 0 and are only stored and read back; the library marks them unset and
	 * fits them to the data.
	 */
	private double xAxisMin;
	private double xAxisMax;
	private double yAxisMin;
	private double yAxisMax;
	private int axesColor = Color.LTGRAY;
	private int xLabelsColor = Color.LTGRAY;
	private int yLabelsColor = Color.LTGRAY;
	private Align xLabelsAlign = Align.CENTER;
	private Align yLabelsAlign = Align.CENTER;
	private float labelsTextSize = 10;
	private float legendTextSize = 12;
	private boolean showGrid;
	private boolean showAxes = true;
	/**
	 * Starts at 0 and is read as is; the library, when no width is set, derives one from the
	 * points.
	 */
	private float barWidth;
	private int marginsColor;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public Map<Double, String> getXTextLabels() {
		return xTextLabels;
	}

	public void setYLabels(int yLabels) {
		this.yLabels = yLabels;
	}

	public int getYLabels() {
		return yLabels;
	}

	public void setXAxisMin(double min) {
		xAxisMin = min;
	}

	public double getXAxisMin() {
		return xAxisMin;
	}

	public void setXAxisMax(double max) {
		xAxisMax = max;
	}

	public double getXAxisMax() {
		return xAxisMax;
	}

	public void setYAxisMin(double min) {
		yAxisMin = min;
	}

	public double getYAxisMin() {
		return yAxisMin;
	}

	public void setYAxisMax(double max) {
		yAxisMax = max;
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public int getAxesColor() {
		return axesColor;
	}

	public void setXLabelsColor(int color) {
		xLabelsColor = color;
	}

	public int getXLabelsColor() {
		return xLabelsColor;
	}

	/** One Y axis here, so the axis index is not used. */
	public void setYLabelsColor(int axis, int color) {
		yLabelsColor = color;
	}

	public int getYLabelsColor() {
		return yLabelsColor;
	}

	public void setXLabelsAlign(Align align) {
		xLabelsAlign = align;
	}

	public Align getXLabelsAlign() {
		return xLabelsAlign;
	}

	public void setYLabelsAlign(Align align) {
		yLabelsAlign = align;
	}

	public Align getYLabelsAlign() {
		return yLabelsAlign;
	}

	public void setLabelsTextSize(float textSize) {
		labelsTextSize = textSize;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setLegendTextSize(float textSize) {
		legendTextSize = textSize;
	}

	public float getLegendTextSize() {
		return legendTextSize;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	public void setShowAxes(boolean showAxes) {
		this.showAxes = showAxes;
	}

	public boolean isShowAxes() {
		return showAxes;
	}

	public void setBarWidth(float width) {
		barWidth = width;
	}

	public float getBarWidth() {
		return barWidth;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	// The stand-in chart draws only the text X labels and bars of the set width, and neither pans,
	// zooms nor takes clicks, so these settings change nothing.

	public void setXLabels(int xLabels) {
	}

	public void setBarSpacing(double spacing) {
	}

	public void setInScroll(boolean inScroll) {
	}

	public void setPanEnabled(boolean enabledX, boolean enabledY) {
	}

	public void setClickEnabled(boolean enabled) {
	}

	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
	}
}
