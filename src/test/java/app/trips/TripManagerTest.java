/*
 * Checks TripManager, obtained through getInstance, over vehicles added with addTrip. It covers
 * which vehicle is active, the name checks the vehicle form relies on, and that data written
 * through one instance reads back the same through the instance getInstance returns after
 * TestSupport.reset. Every test starts from TestSupport.reset with an empty selection. Refills are
 * added and edited through the selected Trip itself.
 */
package app.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorsanor.mpgtracker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TripManagerTest {

    Context context;
    TripManager manager;

    @Before
    public void setUp() {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
        manager = TripManager.getInstance(context);
    }

    /**
     * Joins the names of every active trip in sorted order, so getting exactly one name proves
     * that one and only one trip is active; two active trips would give both names run together.
     */
    static String activeNames(TripManager manager) {
        StringBuilder names = new StringBuilder();
        for (Trip trip : manager.getSortedTrips()) {
            if (trip.isActive()) {
                names.append(trip.getName());
            }
        }
        return names.toString();
    }

    @Test
    public void onlyOneVehicleIsActiveAndItStaysSoAfterReload() {
        // a fresh install has no vehicle to pick
        assertEquals(0, manager.getSelection().size());
        manager.addTrip(true, "Civic", "", "", "", "", 0);
        manager.addTrip(true, "Golf", "", "", "", "", 0);
        // Adding a trip with the first argument true makes it the active one and clears the flag
        // on the earlier trip.
        assertEquals("Golf", activeNames(manager));
        // Position 0 of the sorted trips is the first vehicle added, so selecting it moves the
        // active flag back.
        manager.selectTrip(0);
        assertEquals("Civic", activeNames(manager));

        TestSupport.reset();
        TripManager reloaded = TripManager.getInstance(context);
        assertEquals("Civic", activeNames(reloaded));
        assertEquals(0, reloaded.getSelection().getSelectedPosition());
        assertEquals("[Civic, Golf]", reloaded.getSelection().toString());
    }

    @Test
    public void hasTripNamedSkipsTheVehicleBeingRenamed() {
        manager.addTrip(true, "Civic", "", "", "", "", 0);
        manager.addTrip(false, "Golf", "", "", "", "", 0);
        int civicId = manager.getSortedTrips().get(0).getTripId();
        assertTrue(manager.hasTripNamed("Civic", false, 0));
        // With the second argument true, the trip with the given id is left out. Renaming a
        // vehicle to its own name therefore passes, while the other vehicle's name is still
        // caught.
        assertFalse(manager.hasTripNamed("Civic", true, civicId));
        assertTrue(manager.hasTripNamed("Golf", true, civicId));
        // The comparison is case-sensitive, so a lower-case name does not match.
        assertFalse(manager.hasTripNamed("civic", false, 0));
    }

    @Test
    public void newManagerOverTheSameDatabaseShowsTheSameData() {
        manager.addTrip(true, "Civic", "Honda", "petrol", "note", "AB-123", 0);
        Trip trip = manager.getSelectedTrip();
        Date date = new Date(System.currentTimeMillis() - 86400000L);
        Date now = new Date();
        trip.addEntry(0, true, 0, 1300, 3.1, 10, manager.getStats().unit, false, true, now, "", 1, 2, 3);
        // a refill older than all others goes to the end of the newest-first list
        trip.addEntry(0, true, 0, 1000, 3.0, 10, manager.getStats().unit, false, true, date, "first", 1, 2, 3);
        // Entries are ordered newest first, so index 0 is the refill dated now.
        FuelEntry newest = (FuelEntry) trip.getEntries().get(0);
        assertEquals(1300, newest.getOdometer(), 0);
        // updateEntry finds the entry by its id and replaces its fields, here with a previous
        // odometer of 1000, 11 gallons, a price of 2.9 and new notes.
        trip.updateEntry(newest.getId(), newest.isValid(), 1000, 1300, 2.9, 11, manager.getStats().unit,
                false, true, now, "edited", 1, 2, 3);

        TestSupport.reset();
        Trip reloaded = TripManager.getInstance(context).getSelectedTrip();
        assertEquals("Civic", reloaded.getName());
        assertEquals("Honda", reloaded.getLabel());
        assertEquals("AB-123", reloaded.getRegistration());
        assertEquals(2, reloaded.getEntries().size());
        FuelEntry edited = (FuelEntry) reloaded.getEntries().get(0);
        assertEquals("edited", edited.getNotes());
        assertEquals(2.9, edited.getPrice(), 0);
        assertEquals(11, edited.getVolume(), 0);
        // The older refill at index 1 carries the pair's consumption: 1300 - 1000 = 300 miles over
        // the 11 gallons of the edited newer refill, about 27.27.
        assertEquals(300 / 11.0, ((FuelEntry) reloaded.getEntries().get(1)).consumption, 1e-9);
    }
}
