// A stand-in for MPAndroidChart's index-to-label axis formatter: the label of x value i is item i of
// the list it is given.
package com.github.mikephil.charting.formatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IndexAxisValueFormatter {
    private final List<String> labels = new ArrayList<>();

    public IndexAxisValueFormatter(Collection<?> labels) {
        for (Object label : labels) {
            this.labels.add(String.valueOf(label));
        }
    }

    // The label for an axis value; empty when it falls outside the list
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        return index >= 0 && index < labels.size() ? labels.get(index) : "";
    }
}
