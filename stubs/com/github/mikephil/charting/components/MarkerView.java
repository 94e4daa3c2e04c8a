// A stand-in for MPAndroidChart's marker view (the tooltip shown over a tapped point), with the
// members HistoryChartFragment's ChartMarker extends: it inflates the layout it is given into itself;
// refreshContent() fills it for the tapped point, getOffsetForDrawingAtPos() gives its offset from
// that point.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends FrameLayout {

    public MarkerView(Context context, int layout) {
        super(context);
        LayoutInflater.from(context).inflate(layout, this);
    }

    // Called with the tapped point before the marker is measured and drawn
    public void refreshContent(Entry e, Highlight highlight) {
    }

    // Offset from the tapped point (in pixels) at which the marker's top left corner is drawn
    public MPPointF getOffsetForDrawingAtPos(float posX, float posY) {
        // The tap position is ignored here, while MPAndroidChart's version shifts the offset so
        // that the marker stays inside the chart.
        return getOffset();
    }

    public MPPointF getOffset() {
        return new MPPointF();
    }
}
