// A stand-in for MPAndroidChart's line chart data (the data sets a chart draws).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<LineDataSet> dataSets = new ArrayList<>();

    public LineData(List<?> dataSets) {
        for (Object set : dataSets) {
            this.dataSets.add((LineDataSet) set);
        }
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }
}
