/*
 * Checks the main screen's Stats and Charts tabs against figures worked out from a small set of
 * refills, and tests the chart marker's edge handling on its own. Refill dates are relative to the
 * current time, so the day spans stay fixed while the shown dates change from run to run.
 * mainOnTab builds a fresh MainActivity each time, so every check reads the data as stored at that
 * moment.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.utils.MPPointF;
import com.lorsanor.mpgtracker.MainActivity;
import com.lorsanor.mpgtracker.R;
import com.lorsanor.mpgtracker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

import app.trips.Trip;
import app.trips.TripManager;
import app.util.BackupUtils;

/** The Stats and Charts tabs of the main screen, and the chart tooltip's placing. */
@RunWith(RobolectricTestRunner.class)
public class StatsChartsTest {
    private static final long DAY = 86400000L;
    /**
     * Captured once per test, so every refill date and expected label uses the same instant.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    static TripManager trips() {
        return TripManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A vehicle and refills as the refill form stores them (full tank checked). */
    private void addVehicle(String name, double... refills) {
        trips().addTrip(true, name, null, null, null, null, 0);
        Trip trip = trips().getSelectedTrip();
        // Each refill takes four numbers: days before now, end odometer, price per unit and
        // quantity. The start odometer is 0, and the unit is the stats' current one.
        for (int i = 0; i < refills.length; i += 4) {
            trip.addEntry(0, true, 0, refills[i + 1], refills[i + 2], refills[i + 3], trips().getStats().unit,
                    false, true, new Date(now - (long) refills[i] * DAY), "", 0, 0, 0);
        }
    }

    private void addCivic() {
        // Three refills 40, 20 and 10 days ago at odometer 1000, 1300 and 1600, costing 30.00,
        // 31.00 and 38.40. That makes 600 distance, 32 units and 99.40 in all.
        addVehicle("Civic", 40, 1000, 3.00, 10.0, 20, 1300, 3.10, 10.0, 10, 1600, 3.20, 12.0);
    }

    static Activity mainOnTab(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void statsTabShowsTheRefillsFiguresOrTheNoEntriesText() {
        addCivic();
        Activity main = mainOnTab(1);
        assertEquals("600.00", text(main, R.id.overallDistance));
        assertEquals("32.00", text(main, R.id.overallGallons));
        assertEquals("$99.40", text(main, R.id.overallCost));
        assertEquals("3", text(main, R.id.countEntriesLabel));
        // 27.50 equals the mean of 300/10 and 300/12, the two tanks closed by the second and third
        // refills.
        assertEquals("27.50", text(main, R.id.avgMpgOverall));
        assertEquals("3.10", text(main, R.id.avgPricePerGallon));
        // figures over the 30 days from the first to the last refill
        assertEquals("10.67", text(main, R.id.averageAmountOfGallonsFilled));
        // 99.40 over three refills is 33.13, shown as 33. Just above, 32 units over three refills
        // gives 10.67.
        assertEquals("33", text(main, R.id.averageFillUpCost));
        // 600 distance over the 30 days gives 20.00 a day, and two intervals in 30 days give one
        // refill every 15 days.
        assertEquals("20.00", text(main, R.id.avgDistancePerDay));
        // 25.00 equals 300/12, the tank closed by the newest refill.
        assertEquals("25.00", text(main, R.id.statAvgMpgLastMonth));
        assertEquals("99.40", text(main, R.id.averageFillUpCostMonthly));
        assertEquals("30", text(main, R.id.overallDurationDaysLabel));
        assertEquals("1", text(main, R.id.overallDurationLabel));
        assertEquals("15", text(main, R.id.averageFillUpFrequency));

        // With Van added and having no refills of its own, the tab shows the per-trip empty text
        // instead of figures.
        addVehicle("Van");
        assertEquals(main.getString(R.string.no_more_entries_of_this_trip_exist_yet_text),
                text(mainOnTab(1), R.id.statsNoEntryText));
        // After the first sorted trip is deleted, the tab switches to the text for having no
        // entries at all and shows it.
        trips().deleteTrip(trips().getSortedTrips().get(0).getTripId());
        Activity empty = mainOnTab(1);
        assertEquals(empty.getString(R.string.no_entries_exist_text), text(empty, R.id.statsNoEntryText));
        assertTrue(empty.findViewById(R.id.statsNoEntryText).isShown());
    }

    @Test
    public void chartsTabPlotsTheRefillsAndTapShowsThePointInTheMarker() {
        addCivic();
        Activity main = mainOnTab(2);
        LineChart mpg = main.findViewById(R.id.chartViewMpg);
        LineChart gas = main.findViewById(R.id.chartViewGallons);
        // the newest refill closes no tank yet, so it has no consumption
        assertEquals(2, mpg.getData().getDataSets().get(0).getEntries().size());
        // The units chart has one point per refill, three here.
        assertEquals(3, gas.getData().getDataSets().get(0).getEntries().size());
        // The x labels are the refill dates in order, formatted the way BackupUtils formats dates.
        String first = BackupUtils.formatDate(new Date(now - 40 * DAY));
        assertEquals(first, mpg.getXAxis().getLabel(0));
        assertEquals(BackupUtils.formatDate(new Date(now - 20 * DAY)), mpg.getXAxis().getLabel(1));
        assertEquals(BackupUtils.formatDate(new Date(now - 10 * DAY)), gas.getXAxis().getLabel(2));

        long t = SystemClock.uptimeMillis();
        // A down and up at x=1, half the chart's height, makes a tap nearest the first point,
        // which highlights it.
        mpg.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, mpg.getHeight() / 2f, 0));
        mpg.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, mpg.getHeight() / 2f, 0));
        TextView marker = mpg.findViewById(R.id.mytextview);
        assertTrue(marker.isShown());
        // The marker shows the first point's value, 300 over 10, together with its date.
        assertEquals("30 on " + first, marker.getText().toString());
    }

    @Test
    public void markerOffsetKeepsTheMarkerInsideTheChart() {
        LineChart chart = new LineChart(RuntimeEnvironment.getApplication());
        // A 300 by 200 chart and a 100 by 40 marker give a default offset of -50, -40, which
        // centres the marker horizontally above the point.
        chart.layout(0, 0, 300, 200);
        HistoryChartFragment.ChartMarker marker = new HistoryChartFragment.ChartMarker(chart.getContext(),
                R.layout.history_chart_marker_view, new ArrayList(), chart);
        marker.layout(0, 0, 100, 40);
        assertOffset(-50, -40, marker.getOffsetForDrawingAtPos(150, 100));
        // At x=10 the default would start at -40, so the offset becomes -10 to put the left edge
        // at 0. At x=280 the right edge would reach 330, so -80 brings it back to 300.
        assertOffset(-10, -40, marker.getOffsetForDrawingAtPos(10, 100));
        assertOffset(-80, -40, marker.getOffsetForDrawingAtPos(280, 100));
        // At y=10 the top would sit at -30, so -10 puts it at 0. At y=210, -50 puts the bottom at
        // 200, the chart's height.
        assertOffset(-50, -10, marker.getOffsetForDrawingAtPos(150, 10));
        assertOffset(-50, -50, marker.getOffsetForDrawingAtPos(150, 210));
        // without a chart only the left and top edges hold
        HistoryChartFragment.ChartMarker free = new HistoryChartFragment.ChartMarker(chart.getContext(),
                R.layout.history_chart_marker_view, new ArrayList(), null);
        free.layout(0, 0, 100, 40);
        // -10, -10 puts the marker's corner at 0,0, while the point at 900, 900 keeps the default
        // offset.
        assertOffset(-10, -10, free.getOffsetForDrawingAtPos(10, 10));
        assertOffset(-50, -40, free.getOffsetForDrawingAtPos(900, 900));
    }

    /**
     * Offsets are floats, so they are compared within 0.01.
     */
    private static void assertOffset(float x, float y, MPPointF offset) {
        assertEquals(x, offset.x, 0.01f);
        assertEquals(y, offset.y, 0.01f);
    }
}
