// Stand-in for the charting library's XYSeriesRenderer (org.achartengine.renderer), which no
// registry serves: a series renderer with a point style (kept; bars draw no points).
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private PointStyle pointStyle = PointStyle.SQUARE;

	public void setPointStyle(PointStyle style) {
		pointStyle = style;
	}
}
