// A stand-in for MPAndroidChart's chart base type, which HistoryChartFragment's marker keeps (it
// reads the chart's size): a ViewGroup, so that markers can sit inside it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public abstract class Chart extends ViewGroup {

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
