package app.backup;

import N0.g_2;
import N0.h_2;

import U0.c_2;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.lorsanor.mpgtracker.R;

import java.util.ArrayList;

import app.util.BackupUtils;

import app.trips.FuelEntry;
import app.trips.Trip;
import app.trips.TripManager;

/**
 * Shows two line charts for the selected trip: mpg per fill-up and gallons per fill-up. Both chart
 * fields stay null until onCreateView runs.
 */
public class HistoryChartFragment extends Fragment {
    LineChart mpgChart;
    LineChart gasChart;

    enum ChartMetric {
        MPG,
        GAS
    }

    /**
     * Tooltip for a chart point. labels must be the same list the chart was built from, because a
     * point's x position is used as the index into it.
     */
    public static class ChartMarker extends M0.g_2 {
        private final TextView textView = (TextView) findViewById(R.id.mytextview);
        private final com.github.mikephil.charting.charts.b_2 chart;
        private c_2 cachedOffset;

        final ArrayList labels;
        public ChartMarker(Context context, int layout, ArrayList labels, com.github.mikephil.charting.charts.b_2 chart) {
            super(context, layout);

            this.labels = labels;
            this.chart = chart;
        }

        @Override
        public void b(Entry e, P0.b_2 highlight) {
            // x positions are consecutive whole numbers starting at 0, so casting one back to int
            // finds that point's date label.
            textView.setText(
                    BackupUtils.formatValue(e.d())
                            + " on "
                            + labels.get((int) e.h()));
        }

        // keeps the marker inside the chart bounds
        @Override
        public c_2 c(float posX, float posY) {
            // Clamp a copy so the cached default offset is never changed by one touch position.
            c_2 offset = getOffset();
            c_2 offset2 = new c_2();
            offset2.c = offset.c;
            offset2.d = offset.d;

            float width = getWidth();
            float height = getHeight();


            // Keep the marker inside the left and right edges. With posX 10 and a default offset
            // of -50, the offset becomes -10. With chart width 300, posX 280 and marker width 100,
            // it becomes 300 - 280 - 100 = -80. When chart is null, only the left edge is
            // enforced.
            if (posX + offset2.c < 0) {
                offset2.c = -posX;
            } else if (chart != null && posX + width + offset2.c > chart.getWidth()) {
                offset2.c = chart.getWidth() - posX - width;
            }

            // The same clamping applies vertically against the top and bottom edges.
            if (posY + offset2.d < 0) {
                offset2.d = -posY;
            } else if (chart != null && posY + height + offset2.d > chart.getHeight()) {
                offset2.d = chart.getHeight() - posY - height;
            }


            return offset2;
        }

        @Override
        public c_2 getOffset() {
            // The default offset centers the marker over the point and puts it fully above it. For
            // example, a 100x40 marker gets (-50, -40). It is computed once, so a later change in
            // marker size is not reflected.
            if (cachedOffset == null) {
                cachedOffset = new c_2(- (getWidth() / 2f), - getHeight());
            }
            return cachedOffset;
        }
    }

    /**
     * A null or empty entry list leaves the chart exactly as it was.
     */
    private void populateChart(Trip trip, LineChart chart, ChartMetric metric) {

        ArrayList entries = trip.getEntries();

        if (entries != null && entries.size() > 0) {


            ArrayList values = new ArrayList<>();
            ArrayList labels = new ArrayList();

            int pos = 0;
            // Entries are walked from last to first, so the last entry in the list is plotted at x
            // = 0. pos advances only when a point is added, which keeps x gap-free and aligned
            // with labels.
            for (int i = entries.size() - 1; i >= 0; i--) {
                if (metric == ChartMetric.MPG) {
                    // The mpg chart skips entries whose mpg is zero or negative. The gallons chart
                    // plots every entry.
                    if (((FuelEntry) entries.get(i)).consumption > 0) {
                        values.add(new Entry(
                                (float) pos,
                                (float) ((FuelEntry) entries.get(i)).consumption));
                        labels.add(BackupUtils.formatDate(((FuelEntry) entries.get(i)).getDate()));
                        pos++;
                    }
                } else {
                    values.add(new Entry(
                            (float) pos,
                            (float) ((FuelEntry) entries.get(i)).getGallons()));
                    labels.add(BackupUtils.formatDate(((FuelEntry) entries.get(i)).getDate()));
                    pos++;
                }

            }

            h_2 series = new h_2(values, "");
            series.b0(false);
            if (metric == ChartMetric.MPG) {
                series.a0(Color.rgb(0x24, 0x90, 0xC9));
                series.k0(Color.rgb(0x24, 0x90, 0xC9));
            } else {
                series.a0(Color.rgb(0xC9, 0x5E, 0x24));
                series.k0(Color.rgb(0xC9, 0x5E, 0x24));
            }
            series.m0(false);
            series.l0(3f);
            series.i0(2f);

            ArrayList dataSets = new ArrayList();
            dataSets.add(series);

            g_2 lineData = new g_2(dataSets);

            // bottom axis
            M0.h_2 xAxis = chart.getXAxis();

            xAxis.K(M0.h_2.a_2.BOTTOM);
            xAxis.i(14f);
            xAxis.h(BackupUtils.getTextColor(requireActivity()));
            xAxis.E(true);
            // The axis labels come from the same list the marker uses, so the axis and the tooltip
            // show the same date.
            xAxis.G(new O0.e_2(labels));
            xAxis.F(true);

            // left axis
            M0.b_2 leftAxis = chart.getAxisLeft();
            leftAxis.i(14f);
            leftAxis.h(BackupUtils.getTextColor(requireActivity()));

            // tooltip
            chart.setMarker(new ChartMarker(getContext(), R.layout.history_chart_marker_view, labels, chart));

            // hide unneeded chart parts and disable zooming
            chart.getLegend().g(false);
            chart.getAxisRight().g(false);
            chart.getDescription().g(false);
            chart.setPinchZoom(false);
            chart.setDoubleTapToZoomEnabled(false);
            chart.setExtraBottomOffset(10f);
            chart.setExtraRightOffset(10f);

            chart.setData(lineData);
            chart.invalidate();
        }
    }

    public static HistoryChartFragment newInstance() {
        return new HistoryChartFragment();
    };

    public void refreshCharts() {
        // Nothing happens when no trip is selected. A chart that has not been inflated yet is
        // skipped.
        TripManager tripManager = TripManager.getInstance(getActivity());
        Trip trip = tripManager.getSelectedTrip();

        if (trip != null) {
            if (mpgChart != null) {
                mpgChart.removeAllViews();
                populateChart(trip, mpgChart, ChartMetric.MPG);
            }
            if (gasChart != null) {
                gasChart.removeAllViews();
                populateChart(trip, gasChart, ChartMetric.GAS);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.history_charts_container, container, false);

        mpgChart = (LineChart) v.findViewById(R.id.chartViewMpg);
        gasChart = (LineChart) v.findViewById(R.id.chartViewGallons);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Charts are rebuilt on every resume so that entries changed elsewhere are shown.
        refreshCharts();
    }
}
