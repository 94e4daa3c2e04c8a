// A stand-in for MPAndroidChart's line data set (one series and its styling), under the shortened
// name and single-letter setters HistoryChartFragment uses.
package N0;

import android.graphics.Color;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

public class h_2 {
    private final List<Entry> entries = new ArrayList<>();
    private final String label;
    private int lineColor = Color.BLACK;
    private int circleColor = Color.BLACK;
    private boolean drawValues = true;
    private boolean drawCircleHole = true;
    private float circleRadius = 4f;
    private float lineWidth = 1f;

    public h_2(List<?> entries, String label) {
        for (Object entry : entries) {
            this.entries.add((Entry) entry);
        }
        this.label = label;
    }

    // Line colour
    public void a0(int color) {
        lineColor = color;
    }

    // Whether each point's value is written above it
    public void b0(boolean enabled) {
        drawValues = enabled;
    }

    // Line width in dp
    public void i0(float width) {
        lineWidth = width;
    }

    // Point (circle) colour
    public void k0(int color) {
        circleColor = color;
    }

    // Point (circle) radius in dp
    public void l0(float radius) {
        circleRadius = radius;
    }

    // Whether each point has a white hole in its middle
    public void m0(boolean enabled) {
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
