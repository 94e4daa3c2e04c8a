// A stand-in for MPAndroidChart's line data set (one series and its styling), with the setters
// HistoryChartFragment uses.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
    private final List<Entry> entries = new ArrayList<>();
    private final String label;
    /**
     * MPAndroidChart's default line and circle colour is a light blue, not black.
     */
    private int lineColor = Color.BLACK;
    private int circleColor = Color.BLACK;
    private boolean drawValues = true;
    private boolean drawCircleHole = true;
    /**
     * MPAndroidChart's defaults are a circle radius of 8 dp and a line width of 2.5 dp.
     */
    private float circleRadius = 4f;
    private float lineWidth = 1f;

    public LineDataSet(List<?> entries, String label) {
        for (Object entry : entries) {
            this.entries.add((Entry) entry);
        }
        this.label = label;
    }

    // Line colour
    public void setColor(int color) {
        lineColor = color;
    }

    // Whether each point's value is written above it
    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    // Line width in dp
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    // Point (circle) colour
    public void setCircleColor(int color) {
        circleColor = color;
    }

    // Point (circle) radius in dp
    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    // Whether each point has a white hole in its middle
    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public int getLineColor() {
        return lineColor;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public boolean isDrawValues() {
        return drawValues;
    }

    public boolean isDrawCircleHole() {
        return drawCircleHole;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public float getLineWidth() {
        return lineWidth;
    }
}
