// Stand-in for the charting library's BarChart (org.achartengine.chart), which no registry serves:
// draws the dataset's series as plain bars, side by side per point, with the renderer's axes,
// grid, labels, bar values and a legend of the series titles under the X labels.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.text.NumberFormat;
import java.util.Map;

public class BarChart {
	/**
	 * Only DEFAULT exists here; the library's Type also has STACKED, which piles the series' bars
	 * for one point on top of one another.
	 */
	public enum Type {
		DEFAULT
	}

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final NumberFormat format = NumberFormat.getNumberInstance();

	/**
	 * The type argument is not kept, so every chart draws its series side by side.
	 */
	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		this.dataset = dataset;
		this.renderer = renderer;
		format.setMaximumFractionDigits(3);
		format.setGroupingUsed(false);
	}

	/** Draws the chart into the rectangle at (x, y) of the given size. */
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		XYMultipleSeriesRenderer r = renderer;
		float labelSize = r.getLabelsTextSize();
		float legendSize = r.getLegendTextSize();
		float left = x + labelSize * 4;
		float right = x + width - labelSize;
		float top = y + labelSize;
		float bottom = y + height - labelSize * 2 - legendSize * 2;
		if (right <= left || bottom <= top) {
			return;
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(r.getMarginsColor());
		canvas.drawRect(x, y, x + width, top, paint);
		canvas.drawRect(x, bottom, x + width, y + height, paint);
		canvas.drawRect(x, top, left, bottom, paint);
		canvas.drawRect(right, top, x + width, bottom, paint);

		// The bounds come only from the renderer; the library fits any bound left unset to the
		// dataset's values instead.
		double minX = r.getXAxisMin(), maxX = r.getXAxisMax();
		double minY = r.getYAxisMin(), maxY = r.getYAxisMax();
		float xScale = (float) ((right - left) / (maxX - minX));
		float yScale = (float) ((bottom - top) / (maxY - minY));

		paint.setTextSize(labelSize);
		paint.setStrokeWidth(1);
		int yLabels = r.getYLabels();
		for (int i = 0; i <= yLabels && yLabels > 0; i++) {
			double value = minY + (maxY - minY) * i / yLabels;
			float py = (float) (bottom - (value - minY) * yScale);
			if (r.isShowGrid()) {
				paint.setColor(Color.LTGRAY);
				canvas.drawLine(left, py, right, py, paint);
			}
			Align align = r.getYLabelsAlign();
			paint.setTextAlign(align);
			paint.setColor(r.getYLabelsColor());
			float anchor = align == Align.RIGHT ? left - 4 : align == Align.LEFT ? x : (x + left) / 2;
			canvas.drawText(format.format(value), anchor, py + labelSize / 3, paint);
		}
		paint.setTextAlign(r.getXLabelsAlign());
		for (Map.Entry<Double, String> label : r.getXTextLabels().entrySet()) {
			if (label.getKey() >= minX && label.getKey() <= maxX) {
				drawXLabel(canvas, paint, label.getValue(), (float) (left + (label.getKey() - minX) * xScale),
						top, bottom);
			}
		}
		if (r.isShowAxes()) {
			paint.setColor(r.getAxesColor());
			canvas.drawLine(left, bottom, right, bottom, paint);
			canvas.drawLine(left, top, left, bottom, paint);
		}

		int seriesCount = Math.min(dataset.getSeriesCount(), r.getSeriesRendererCount());
		// The renderer's width is used as it stands, so a width never set draws bars 0 wide; the
		// library works a width out from the points when none is set.
		float barWidth = r.getBarWidth();
		double base = Math.min(Math.max(0, minY), maxY);
		float basePy = (float) (bottom - (base - minY) * yScale);
		float legendX = left;
		for (int s = 0; s < seriesCount; s++) {
			XYSeries series = dataset.getSeriesAt(s);
			SimpleSeriesRenderer sr = r.getSeriesRendererAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				double value = Math.max(minY, Math.min(maxY, series.getY(i)));
				float px = (float) (left + (series.getX(i) - minX) * xScale);
				if (px < left || px > right) {
					continue;
				}
				float barLeft = px - seriesCount * barWidth / 2 + s * barWidth;
				float barTop = (float) (bottom - (value - minY) * yScale);
				paint.setColor(sr.getColor());
				canvas.drawRect(barLeft, Math.min(barTop, basePy), barLeft + barWidth, Math.max(barTop, basePy),
						paint);
				if (sr.isDisplayChartValues()) {
					paint.setTextSize(sr.getChartValuesTextSize());
					paint.setTextAlign(sr.getChartValuesTextAlign());
					canvas.drawText(format.format(series.getY(i)), barLeft + barWidth / 2, barTop - 4, paint);
				}
			}
			// Legend: a square in the series colour, then its title.
			float legendY = y + height - legendSize / 2;
			paint.setColor(sr.getColor());
			canvas.drawRect(legendX, legendY - legendSize * .7f, legendX + legendSize * .7f, legendY, paint);
			paint.setColor(Color.DKGRAY);
			paint.setTextSize(legendSize);
			paint.setTextAlign(Align.LEFT);
			String title = series.getTitle() == null ? "" : series.getTitle();
			canvas.drawText(title, legendX + legendSize, legendY, paint);
			legendX += legendSize * 2 + paint.measureText(title);
		}
	}

	private void drawXLabel(Canvas canvas, Paint paint, String text, float px, float top, float bottom) {
		XYMultipleSeriesRenderer r = renderer;
		if (r.isShowGrid()) {
			paint.setColor(Color.LTGRAY);
			canvas.drawLine(px, top, px, bottom, paint);
		}
		paint.setColor(r.getXLabelsColor());
		paint.setTextSize(r.getLabelsTextSize());
		canvas.drawText(text, px, bottom + r.getLabelsTextSize() * 1.3f, paint);
	}
}
