/*
 * Builds trips with Trip.addEntry and checks the consumption and distance on each refill and the
 * totals in trip.stats, then reads the selected trip through TripManager.getInstance after
 * TestSupport.reset to confirm the stored refills give identical figures. Consumption is worked
 * out per pair of full tanks, and a partial fill widens the pair while a missed refill breaks it.
 * The unit shown follows the consumption-unit preference at the time the trip is fetched again.
 */
package app.trips;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.lorsanor.mpgtracker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/**
 * Trip.recalculateStats over refills added as the refill form adds them.
 */
@RunWith(RobolectricTestRunner.class)
public class TripStatsTest {

    /**
     * One day in milliseconds, used to space the refill dates.
     */
    static final long DAY = 86400000L;
    Context context;

    @Before
    public void setUp() {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
    }

    /** Adds refills 1000, 1300, 1600 days apart: 10, 10 and 12 gallons at 3.00, 3.10, 3.20. */
    Trip tripWith(String name, boolean secondFull, boolean thirdMissed) {
        TripManager manager = TripManager.getInstance(context);
        // The new trip is added as active and then taken as the selected trip, so each call builds
        // on a vehicle of its own.
        manager.addTrip(true, name, "", "", "", "", 0);
        Trip trip = manager.getSelectedTrip();
        // Dates start 30 days back, so all three refills, 5 days apart, lie in the past.
        long start = System.currentTimeMillis() - 30 * DAY;
        add(trip, 0, 1000, 3.00, 10, false, true, new Date(start));
        add(trip, 1000, 1300, 3.10, 10, false, secondFull, new Date(start + 5 * DAY));
        add(trip, 1300, 1600, 3.20, 12, thirdMissed, true, new Date(start + 10 * DAY));
        return trip;
    }

    static void add(Trip trip, double prev, double odo, double price, double volume, boolean missed,
                    boolean full, Date date) {
        // A full tank passes 0 as the previous odometer, while a partial fill passes the prior
        // reading.
        trip.addEntry(0, true, full ? 0 : prev, odo, price, volume, FuelUnits.Category.US_GALLON,
                missed, full, date, "", 1, 1, 1);
    }

    static double consumption(Trip trip, int index) {
        // Entries are newest first, so index 0 is the refill at 1600 and index 2 is the first one
        // at 1000.
        return ((FuelEntry) trip.getEntries().get(index)).consumption;
    }

    @Test
    public void fullTanksGiveConsumptionPerPairAndReadBackTheSame() {
        Trip trip = tripWith("Civic", true, false);
        // each pair's consumption sits on its older refill: 300 mi / 10 gal, 300 mi / 12 gal
        assertEquals(30, consumption(trip, 2), 1e-9);
        assertEquals(25, consumption(trip, 1), 1e-9);
        assertEquals(0, consumption(trip, 0), 1e-9);
        assertEquals(300, ((FuelEntry) trip.getEntries().get(2)).distanceDelta, 1e-9);
        // The mean of the two pair values, (30 + 25) / 2.
        assertEquals(27.5, trip.stats.averageConsumption, 1e-9);
        assertEquals(25, trip.stats.lastConsumption, 1e-9);
        assertEquals(30, trip.stats.bestConsumption, 1e-9);
        // Total fuel counts all three refills, 10 + 10 + 12, including the first one, which has no
        // distance before it, while total distance is 1600 - 1000.
        assertEquals(32, trip.stats.totalFuel, 1e-9);
        assertEquals(600, trip.stats.totalDistance, 1e-9);
        // Cost is volume times price for each refill: 10 times 3.00, 10 times 3.10 and 12 times
        // 3.20.
        assertEquals(30 + 31 + 38.4, trip.stats.totalCost, 1e-9);

        // the same refills read back from the database give the same stats
        TestSupport.reset();
        Trip reloaded = TripManager.getInstance(context).getSelectedTrip();
        assertEquals(trip.stats.averageConsumption, reloaded.stats.averageConsumption, 1e-9);
        assertEquals(trip.stats.totalCost, reloaded.stats.totalCost, 1e-9);
        assertEquals(30, consumption(reloaded, 2), 1e-9);

        // a changed unit setting is used on the next show: 10 US gal over 300 mi in L/100 km
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(FuelUnits.KEY_CONSUMPTION_UNIT, "LITER_PER_100KM").commit();
        // Fetching the selected trip again after the preference write picks up the new unit.
        reloaded = TripManager.getInstance(context).getSelectedTrip();
        // Uses 3.785411784 litres per US gallon and 1.609344 km per mile: 37.85 L over 482.8 km is
        // about 7.84 L/100 km.
        assertEquals(100 * 10 * 3.785411784 / (300 * 1.609344), consumption(reloaded, 2), 1e-9);
        // In litres per 100 km the 12-gallon pair, about 9.41, is the worst, because a higher
        // figure means more fuel.
        assertEquals(100 * 12 * 3.785411784 / (300 * 1.609344), reloaded.stats.worstConsumption, 1e-9);
    }

    @Test
    public void partialAndMissedRefills() {
        // a partial fill between two full tanks: one consumption over both legs, 600 mi / 22 gal
        Trip partial = tripWith("Golf", false, false);
        // The partial refill at 1300 closes no pair, so the 600 miles from 1000 to 1600 are
        // divided by the 10 + 12 gallons bought after the first full tank, about 27.27, and both
        // older entries show that value.
        assertEquals(600 / 22.0, consumption(partial, 2), 1e-9);
        assertEquals(600 / 22.0, consumption(partial, 1), 1e-9);
        assertEquals(600 / 22.0, partial.stats.averageConsumption, 1e-9);

        // a full tank after a missed refill closes no group: only the first pair has one
        Trip missed = tripWith("Polo", true, true);
        assertEquals(30, consumption(missed, 2), 1e-9);
        // A 0 here means the second refill gets no consumption, because its pair ends at the
        // missed refill.
        assertEquals(0, consumption(missed, 1), 1e-9);
        assertEquals(30, missed.stats.averageConsumption, 1e-9);
        assertEquals(30, missed.stats.lastConsumption, 1e-9);
        // The fuel total still counts the missed refill's 12 gallons: 10 + 10 + 12.
        assertEquals(32, missed.stats.totalFuel, 1e-9);
        // the distance into the missed refill does not count: 300 mi over 3 - 1 missed - 1
        assertEquals(300, missed.stats.averageDistance, 1e-9);

        // none of them a full tank: every interval counts, 600 mi and 10 days over 2 intervals
        TripManager.getInstance(context).addTrip(true, "Mini", "", "", "", "", 0);
        Trip open = TripManager.getInstance(context).getSelectedTrip();
        long start = System.currentTimeMillis() - 30 * DAY;
        // None of these is a full tank, so add passes the previous reading each time.
        add(open, 0, 1000, 3.00, 10, false, false, new Date(start));
        add(open, 1000, 1300, 3.10, 10, false, false, new Date(start + 5 * DAY));
        add(open, 1300, 1600, 3.20, 12, false, false, new Date(start + 10 * DAY));
        assertEquals(300, open.stats.averageDistance, 1e-9);
        // The 10 days between the first and last refill, spread over 2 intervals, give 5.
        assertEquals(5, open.stats.avgFillUpFrequency);
    }
}
