// Stand-in for the charting library's XYSeriesRenderer (org.achartengine.renderer), which no
// registry serves: a series renderer that takes a point style (bars draw no points).
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
	public void setPointStyle(PointStyle style) {
	}
}
