// Stand-in for the charting library's PointStyle (org.achartengine.chart), which no registry
// serves: the one style the app names (bars do not draw points).
package org.achartengine.chart;

public enum PointStyle {
	SQUARE
}
