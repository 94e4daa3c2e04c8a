/*
 * Draws two line charts for the selected trip: one plots each fuel entry's consumption and the
 * other plots its gallons. onCreateView keeps both chart views, and onResume calls refreshCharts.
 * refreshCharts reads the selected trip from TripManager and passes each chart to populateChart
 * with the metric it should plot. populateChart walks the entries from the last index down to the
 * first and turns each one into a point with a running x index and a formatted date label. It then
 * styles the axes and attaches a ChartMarker that shows the tapped value and its date, clamped so
 * the marker stays inside the chart.
 */
package app.backup;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.lorsanor.mpgtracker.R;

import java.util.ArrayList;

import app.util.BackupUtils;

import app.trips.FuelEntry;
import app.trips.Trip;
import app.trips.TripManager;

public class HistoryChartFragment extends Fragment {
    /**
     * Both charts stay null until onCreateView runs; refreshCharts skips any chart that is still
     * null.
     */
    LineChart mpgChart;
    LineChart gasChart;

    /**
     * Selects which FuelEntry value populateChart plots and which line colour it uses.
     */
    enum ChartMetric {
        MPG,
        GAS
    }

    public static class ChartMarker extends MarkerView {
        /**
         * Java runs field initializers after super(context, layout) returns, so this lookup finds
         * the view in the layout the MarkerView constructor has already inflated.
         */
        private final TextView textView = findViewById(R.id.mytextview);
        private final Chart chart;
        /**
         * Filled lazily by getOffset and then reused, so it keeps the width and height measured at
         * the first call.
         */
        private MPPointF cachedOffset;

        /**
         * This is the same list the x axis formatter uses, so label i belongs to the point whose x
         * is i.
         */
        final ArrayList labels;
        public ChartMarker(Context context, int layout, ArrayList labels, Chart chart) {
            super(context, layout);

            this.labels = labels;
            this.chart = chart;
        }

        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            // Casting e.getX() to int gives a valid index because populateChart assigns x values
            // 0, 1, 2 in the same order it appends labels.
            textView.setText(
                    BackupUtils.formatValue(e.getY())
                            + " on "
                            + labels.get((int) e.getX()));
        }

        // keeps the marker inside the chart bounds
        @Override
        public MPPointF getOffsetForDrawingAtPos(float posX, float posY) {
            // The offset is copied into a new point so that clamping never alters the cached
            // offset returned by getOffset.
            MPPointF offset = getOffset();
            MPPointF offset2 = new MPPointF();
            offset2.x = offset.x;
            offset2.y = offset.y;

            float width = getWidth();
            float height = getHeight();


            // Example of the left case: with width 100, offset.x is -50, and at posX 10 the sum is
            // -40, so offset.x becomes -10 and the left edge sits at 0. Example of the right case:
            // in a 300-wide chart at posX 280, 280+100-50=330, so offset.x becomes 300-280-100=-80
            // and the right edge lands at 300.
            if (posX + offset2.x < 0) {
                offset2.x = -posX;
            } else if (chart != null && posX + width + offset2.x > chart.getWidth()) {
                offset2.x = chart.getWidth() - posX - width;
            }

            // The default y offset of -height puts the marker above the point, so near the top
            // edge it is pushed down to -posY and its top edge sits at 0.
            if (posY + offset2.y < 0) {
                offset2.y = -posY;
            } else if (chart != null && posY + height + offset2.y > chart.getHeight()) {
                offset2.y = chart.getHeight() - posY - height;
            }


            return offset2;
        }

        @Override
        public MPPointF getOffset() {
            if (cachedOffset == null) {
                // Centres the marker horizontally on the point and puts its bottom edge on the
                // point.
                cachedOffset = new MPPointF(- (getWidth() / 2f), - getHeight());
            }
            return cachedOffset;
        }
    }

    /**
     * When the trip has no entries (null or empty), nothing is set and the chart keeps whatever it
     * showed before.
     */
    private void populateChart(Trip trip, LineChart chart, ChartMetric metric) {

        ArrayList entries = trip.getEntries();

        if (entries != null && entries.size() > 0) {


            ArrayList values = new ArrayList<>();
            ArrayList labels = new ArrayList();

            // pos only advances when a point is added, so skipped entries leave no gaps in x.
            // Example: consumptions [0, 25, 30] are read from index 2 down, giving 30 at x=0 and
            // 25 at x=1, and index 0 is dropped.
            int pos = 0;
            for (int i = entries.size() - 1; i >= 0; i--) {
                if (metric == ChartMetric.MPG) {
                    // In the MPG chart, entries whose consumption is zero or negative are left
                    // out; the gas chart keeps every entry.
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

            LineDataSet series = new LineDataSet(values, "");
            series.setDrawValues(false);
            if (metric == ChartMetric.MPG) {
                series.setColor(Color.rgb(0x24, 0x90, 0xC9));
                series.setCircleColor(Color.rgb(0x24, 0x90, 0xC9));
            } else {
                series.setColor(Color.rgb(0xC9, 0x5E, 0x24));
                series.setCircleColor(Color.rgb(0xC9, 0x5E, 0x24));
            }
            series.setDrawCircleHole(false);
            series.setCircleRadius(3f);
            series.setLineWidth(2f);

            ArrayList dataSets = new ArrayList();
            dataSets.add(series);

            LineData lineData = new LineData(dataSets);

            // bottom axis
            XAxis xAxis = chart.getXAxis();

            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTextSize(14f);
            xAxis.setTextColor(BackupUtils.getTextColor(requireActivity()));
            xAxis.setGranularityEnabled(true);
            // Maps each x index to its date label, with granularity enabled so the axis steps
            // match the label indices.
            xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
            xAxis.setAvoidFirstLastClipping(true);

            // left axis
            YAxis leftAxis = chart.getAxisLeft();
            leftAxis.setTextSize(14f);
            leftAxis.setTextColor(BackupUtils.getTextColor(requireActivity()));

            // tooltip
            chart.setMarker(new ChartMarker(getContext(), R.layout.history_chart_marker_view, labels, chart));

            // hide unneeded chart parts and disable zooming
            chart.getLegend().setEnabled(false);
            chart.getAxisRight().setEnabled(false);
            chart.getDescription().setEnabled(false);
            chart.setPinchZoom(false);
            chart.setDoubleTapToZoomEnabled(false);
            chart.setExtraBottomOffset(10f);
            chart.setExtraRightOffset(10f);

            // The new data replaces the old, and invalidate forces a redraw with it.
            chart.setData(lineData);
            chart.invalidate();
        }
    }

    public static HistoryChartFragment newInstance() {
        return new HistoryChartFragment();
    }

    public void refreshCharts() {
        // If no trip is selected, neither chart is touched.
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

        mpgChart = v.findViewById(R.id.chartViewMpg);
        gasChart = v.findViewById(R.id.chartViewGallons);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The charts are rebuilt on every resume so that changes to the selected trip show up.
        refreshCharts();
    }
}
