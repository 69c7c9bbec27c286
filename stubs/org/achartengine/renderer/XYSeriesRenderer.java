/*
 * Stand-in for AChartEngine's XYSeriesRenderer (org.achartengine.renderer), which no registry
 * serves: the colour, line width and points of one series.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {

	int color = Color.BLUE;
	float lineWidth = 1f;
	PointStyle pointStyle;
	boolean fillPoints;

	public void setColor(int color) {
		this.color = color;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}

	public void setFillPoints(boolean fillPoints) {
		this.fillPoints = fillPoints;
	}

	/** Accepted; this stand-in draws plain lines. */
	public void setGradientEnabled(boolean enabled) {
	}
}
