// A stand-in for MPAndroidChart's chart base type, under the shortened name HistoryChartFragment's
// marker keeps (it reads the chart's size): a ViewGroup, so that markers can sit inside it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public abstract class b_2 extends ViewGroup {

    public b_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
