/*
 * Stand-in for AChartEngine's XYMultipleSeriesRenderer (org.achartengine.renderer), which no
 * registry serves. It draws each series as a line scaled to the chart area, with the background,
 * margins, grid, axes, Y labels, points and last values as set. Interaction (click, zoom, pan),
 * titles and legends are accepted and not drawn.
 */
package org.achartengine.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {

	private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
	private int backgroundColor = Color.BLACK;
	private boolean applyBackgroundColor;
	private boolean antialiasing = true;
	private boolean showGridX;
	private boolean showGridY;
	private boolean showAxes = true;
	private boolean showLabels = true;
	private boolean showYLabels = true;
	private boolean displayValues;
	private float labelsTextSize = 10;
	private float pointSize = 3;
	private int[] margins = { 20, 30, 10, 20 };

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public void setAntialiasing(boolean antialiasing) {
		this.antialiasing = antialiasing;
	}

	public void setShowGridX(boolean show) {
		showGridX = show;
	}

	public void setShowGridY(boolean show) {
		showGridY = show;
	}

	public void setShowAxes(boolean show) {
		showAxes = show;
	}

	public void setShowLabels(boolean show) {
		showLabels = show;
	}

	public void setShowYLabels(boolean show) {
		showYLabels = show;
	}

	public void setDisplayValues(boolean display) {
		displayValues = display;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public void setPointSize(float size) {
		pointSize = size;
	}

	/** Top, left, bottom, right, in pixels. */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public void setClickEnabled(boolean enabled) {
	}

	public void setSelectableBuffer(int buffer) {
	}

	public void setZoomEnabled(boolean enabled) {
	}

	public void setPanEnabled(boolean enabled) {
	}

	public void setZoomButtonsVisible(boolean visible) {
	}

	public void setAxisTitleTextSize(float size) {
	}

	public void setChartTitleTextSize(float size) {
	}

	public void setLegendTextSize(float size) {
	}

	public void setShowLegend(boolean show) {
	}

	public void setShowXLabels(boolean show) {
	}

	/** Draws the dataset into a view of the given size. */
	public void draw(Canvas canvas, XYMultipleSeriesDataset dataset, int width, int height) {
		if (applyBackgroundColor) {
			canvas.drawColor(backgroundColor);
		}
		float left = margins[1], top = margins[0];
		float right = width - margins[3], bottom = height - margins[2];
		// minY starts at 0 here, so the axis always reaches zero. Values from 40 to 80 span 0 to
		// 80, and only negative values lower the minimum. AChartEngine instead takes the lowest Y
		// from the data unless a minimum is set.
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = 0, maxY = -Double.MAX_VALUE;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				minX = Math.min(minX, series.getX(i));
				maxX = Math.max(maxX, series.getX(i));
				minY = Math.min(minY, series.getY(i));
				maxY = Math.max(maxY, series.getY(i));
			}
		}
		if (maxY <= minY) {
			maxY = minY + 1;
		}
		if (maxX <= minX) {
			maxX = minX + 1;
		}
		Paint paint = new Paint();
		paint.setAntiAlias(antialiasing);
		paint.setColor(Color.GRAY);
		paint.setTextSize(labelsTextSize);
		for (int line = 0; line <= 4; line++) {
			float y = bottom - (bottom - top) * line / 4;
			float x = left + (right - left) * line / 4;
			if (showGridX) {
				canvas.drawLine(left, y, right, y, paint);
			}
			if (showGridY) {
				canvas.drawLine(x, top, x, bottom, paint);
			}
			if (showLabels && showYLabels) {
				canvas.drawText(String.format("%.0f", minY + (maxY - minY) * line / 4), 0, y, paint);
			}
		}
		if (showAxes) {
			canvas.drawLine(left, top, left, bottom, paint);
			canvas.drawLine(left, bottom, right, bottom, paint);
		}
		for (int s = 0; s < dataset.getSeriesCount() && s < renderers.size(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer renderer = renderers.get(s);
			paint.setColor(renderer.color);
			paint.setStrokeWidth(renderer.lineWidth);
			paint.setStyle(renderer.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
			float lastX = 0, lastY = 0;
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = (float) (left + (series.getX(i) - minX) / (maxX - minX) * (right - left));
				float y = (float) (bottom - (series.getY(i) - minY) / (maxY - minY) * (bottom - top));
				if (i > 0) {
					canvas.drawLine(lastX, lastY, x, y, paint);
				}
				if (renderer.pointStyle != null) {
					canvas.drawCircle(x, y, pointSize / 2, paint);
				}
				lastX = x;
				lastY = y;
			}
			// Only the last value of each series is written. AChartEngine writes the value at
			// every point when values are displayed.
			if (displayValues && series.getItemCount() > 0) {
				canvas.drawText(String.format("%.0f", series.getY(series.getItemCount() - 1)), lastX, lastY, paint);
			}
		}
	}
}
