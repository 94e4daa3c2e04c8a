/*
 * Exercises RefillDao against a database that holds one vehicle, made in setUp. Refills are
 * inserted through the DAO, read back with getRefills and compared field by field. getRefills
 * takes a month count: -1 returns every refill, and a positive count keeps only those inside a
 * window that ends at the newest refill. Both return the newest refill first. The update test
 * edits a read-back entry and stores it with updateRefill.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorsanor.mpgtracker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.trips.FuelEntry;
import app.trips.FuelUnits;
import app.trips.Trip;
import app.util.BackupUtils;

@RunWith(RobolectricTestRunner.class)
public class RefillDaoTest {

    RefillDao dao;
    int vehicleId;

    @Before
    public void setUp() {
        TestSupport.reset();
        Context context = RuntimeEnvironment.getApplication();
        dao = new RefillDao(context);
        Trip trip = new Trip(context);
        trip.setName("Civic");
        // insertVehicle returns a long row id, which is narrowed to int so it can be kept in the
        // field and passed to FuelEntry.
        vehicleId = (int) new VehicleDao(context).insertVehicle(trip);
    }

    long insert(String date, double odometer) {
        // Only the date and the odometer vary. The price 3.1, the 10 US gallons and the ids 2, 3
        // and 4 stay fixed so the read-back test can check them, and the flags read back as a
        // missed refill that is not a full tank.
        return dao.insertRefill(new FuelEntry(0, vehicleId, true, 0, odometer, 3.1, 10,
                FuelUnits.Category.US_GALLON, true, false, BackupUtils.parseDate(date), "n", 2, 3, 4, false));
    }

    static String dates(ArrayList refills) {
        StringBuilder text = new StringBuilder();
        for (Object refill : refills) {
            // Keeps the first ten characters of the formatted date, which is the day part:
            // 2025-06-20 12:00:00 becomes 2025-06-20, so refills on the same day compare equal.
            text.append(BackupUtils.formatDate(((FuelEntry) refill).getDate()), 0, 10).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void monthWindowCountsBackFromTheLatestRefill() {
        // no refills: the window has no latest date and nothing is returned
        assertTrue(dao.getRefills(vehicleId, 3).isEmpty());

        insert("2025-01-10 09:00:00", 1000);
        insert("2025-03-20 08:00:00", 1300);
        insert("2025-03-21 07:00:00", 1400);
        insert("2025-06-20 12:00:00", 1600);
        insert("2025-06-20 18:30:00", 1700);

        // 3 months before 2025-06-20 is 2025-03-20; that day itself is outside, newest first
        assertEquals("2025-06-20 2025-06-20 2025-03-21", dates(dao.getRefills(vehicleId, 3)));
        // A count of -1 turns the window off, giving all five refills, the first of them the one
        // with the highest odometer, 1700.
        assertEquals(5, dao.getRefills(vehicleId, -1).size());
        assertEquals(1700, ((FuelEntry) dao.getRefills(vehicleId, -1).get(0)).getOdometer(), 0);
    }

    @Test
    public void savedRefillReadsBackWithTheSameValues() {
        long id = insert("2025-06-20 12:00:00", 1600);
        FuelEntry read = (FuelEntry) dao.getRefills(vehicleId, -1).get(0);
        // The id that insertRefill returns is the id the entry reads back with.
        assertEquals(id, read.getId());
        assertEquals(1600, read.getOdometer(), 0);
        assertEquals(3.1, read.getPrice(), 0);
        assertEquals(10, read.getVolume(), 0);
        assertEquals(FuelUnits.Category.US_GALLON, read.getFuelUnit());
        assertTrue(read.isMissedRefill() && !read.isFullTank());
        // The date survives down to the second, not just the day.
        assertEquals("2025-06-20 12:00:00", BackupUtils.formatDate(read.getDate()));
        assertEquals(2, read.getFuelTypeId());
        assertEquals(3, read.getPetrolNameId());
        assertEquals(4, read.getStationId());

        // an update changes what the form edits
        read.setGasPrice(3.5);
        read.setMissed(true);
        read.setPetrolNameId(1);
        // One changed row is expected back from updateRefill for this single entry.
        assertEquals(1, dao.updateRefill(read));
        FuelEntry updated = (FuelEntry) dao.getRefills(vehicleId, -1).get(0);
        assertEquals(3.5, updated.getPrice(), 0);
        assertTrue(updated.isFullTank());
        assertEquals(1, updated.getPetrolNameId());
    }
}
