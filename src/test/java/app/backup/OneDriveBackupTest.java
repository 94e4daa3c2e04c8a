/*
 * Drives the backup screen end to end against a local CloudServer whose files sit in a temporary
 * folder, so each test can check or alter the remote files directly on disk. Helpers seed vehicles
 * and refills through TripManager, sign in, and press buttons together with their confirmation
 * dialogs. await polls a condition while idling the main looper, so both background network work
 * and the callbacks it posts make progress. The tests cover upload, a failed and retried upload,
 * restore (including one that outlives the screen), import of old-format UTF-16 files, and an XML
 * write-then-read round trip.
 */
package app.backup;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.lorsanor.mpgtracker.BackupActivity;
import com.lorsanor.mpgtracker.R;
import com.lorsanor.mpgtracker.TestSupport;
import com.lorsanor.util.OneDriveManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.trips.FuelEntry;
import app.trips.FuelUnits;
import app.trips.Trip;
import app.trips.TripManager;
import cloudstub.CloudServer;
import data.MpgData;
import data.XmlReader;
import data.XmlWriter;
import ui.SelectionItem;
import ui.TripSelection;

/**
 * OneDrive backup, restore and old-format import on the backup screen, against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OneDriveBackupTest {

    /**
     * A fresh folder per test, removed afterwards, holds the server's files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context context;
    private CloudServer server;
    private File cloud;
    private ActivityController<BackupActivity> controller;
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        // Clears state left by earlier tests before anything is seeded.
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
        cloud = tmp.newFolder("cloud");
        // Port 0 lets the server choose a free port, so getPort is read only after start.
        server = new CloudServer(cloud, 0);
        server.start();
        // The app reads the server address from this preference. commit writes it synchronously,
        // so it is in place before any activity is built.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("cloud_stub_url", "http://127.0.0.1:" + server.getPort() + "/").commit();
    }

    @After
    public void tearDown() {
        // Stops the server after every test, including failed ones, which frees its port.
        server.stop();
    }

    /**
     * Builds a refill whose start odometer is 300 below the end and whose date is the given number
     * of days after the epoch. For example, refill(7, 1500, 20000) runs from 1200 to 1500 with the
     * note "note 1500.0", since a double is concatenated.
     */
    private static FuelEntry refill(int tripId, double odometer, long day) {
        return new FuelEntry(0, tripId, true, odometer - 300, odometer, 3.1, 10, FuelUnits.Category.US_GALLON,
                false, true, new Date(day * 86400000L), "note " + odometer, 1, 2, 3, false);
    }

    /**
     * Vehicle names must be unique within a test, because the trip is found again by name and get
     * throws if nothing matches. Refill i runs from 1000*i-300 to 1000*i on day 20000+i, so two
     * refills cover 700 to 1000 and 1700 to 2000.
     */
    private int addVehicle(String name, int refills) {
        TripManager.getInstance(context).addTrip(false, name, null, null, null, null, 0);
        Trip trip = TripManager.getInstance(context).getSortedTrips().stream()
                .filter(t -> t.getName().equals(name)).findFirst().get();
        // Entries are loaded before adding, so the new refills join the stored list.
        trip.loadEntries(context);
        for (int i = 1; i <= refills; i++) {
            trip.addEntry(0, true, 1000 * i - 300, 1000 * i, 3.1, 10, FuelUnits.Category.US_GALLON, false, true,
                    new Date(20000L * 86400000L + i * 86400000L), null, 1, 2, 3);
        }
        return trip.getTripId();
    }

    /**
     * Reloads from storage, so the count reflects what was saved.
     */
    private int refillCount(int tripId) {
        Trip trip = TripManager.getInstance(context).findTripById(tripId);
        trip.loadEntries(context);
        return trip.getEntries().size();
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    /**
     * Polls every 10 ms for up to 20 s and fails with "timed out" once the deadline passes. Each
     * round idles the main looper, so callbacks posted by background threads get to run.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * The first idle lets the confirmation dialog appear, and the second runs the positive
     * button's handler.
     */
    private void clickAndConfirm(int id) throws InterruptedException {
        view(id).performClick();
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void signIn() throws InterruptedException {
        // setup takes the activity through create, start and resume, so its views exist before
        // they are clicked.
        controller = Robolectric.buildActivity(BackupActivity.class).setup();
        screen = controller.get();
        view(R.id.onedrive_enable).performClick();
        // The user's name may come after the last sign-in step has closed the progress.
        await(() -> view(R.id.automotive_sync_progress).getVisibility() == View.GONE
                && ((TextView) view(R.id.onedrive_service_status)).length() > 0);
        assertEquals("Signed in as Local User", ((TextView) view(R.id.onedrive_service_status)).getText().toString());
    }

    private void backUp() throws InterruptedException {
        // Restore starts disabled, so seeing it enabled later proves the backup finished.
        assertFalse(view(R.id.backup_download_onedrive).isEnabled());
        clickAndConfirm(R.id.backup_upload_onedrive);
        // The backup's vehicle file is read back after the upload, which enables Restore.
        await(() -> view(R.id.backup_download_onedrive).isEnabled());
    }

    private void showsToast(int text) throws InterruptedException {
        // Only the latest toast is compared, so the wait ends when the expected text is the newest
        // one shown.
        await(() -> context.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void backupWritesEveryFileToTheAppFolder() throws Exception {
        int civic = addVehicle("Civic", 2);
        int golf = addVehicle("Golf", 1);
        int polo = addVehicle("Polo", 0);
        // The app folder is there already, with no backup in it.
        File dir = new File(cloud, "AMPGTrackerApp");
        dir.mkdirs();
        signIn();
        backUp();
        // Every upload, the refill-less vehicle's too, counted down: no batch is left running, and
        // nothing on the screen keeps rescheduling itself.
        Thread.sleep(300);
        // pendingUploads is private and is read by reflection. A value of -1 means the batch
        // counted down past every upload.
        java.lang.reflect.Field pending = OneDriveManager.class.getDeclaredField("pendingUploads");
        pending.setAccessible(true);
        assertEquals(-1, pending.getInt(OneDriveManager.getInstance(context)));
        // If some task kept rescheduling itself, the next scheduled time would move forward across
        // the second two-second idle. Equal times show the queue has settled.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Duration next = shadowOf(getMainLooper()).getNextScheduledTaskTime();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(next, shadowOf(getMainLooper()).getNextScheduledTaskTime());
        // Polo has no refills but still gets its own entries file.
        assertTrue(new File(dir, "mpg" + polo + ".xml").isFile());
        String vehicles = Files.readString(new File(dir, "vehicle.xml").toPath());
        assertTrue(vehicles.contains("name=\"Civic\"") && vehicles.contains("name=\"Golf\""));
        // split yields one more piece than there are "<Refill " tags, so 3 pieces mean 2 refills.
        assertEquals(2, Files.readString(new File(dir, "mpg" + civic + ".xml").toPath()).split("<Refill ").length - 1);
        assertEquals(1, Files.readString(new File(dir, "mpg" + golf + ".xml").toPath()).split("<Refill ").length - 1);
        // Each selection list file must hold at least one item.
        for (String name : List.of("paymentMethod.xml", "petroName.xml", "fuelGrade.xml")) {
            assertTrue(name, Files.readString(new File(dir, name).toPath()).contains("<Item "));
        }
        // A finished backup makes its date visible.
        assertEquals(View.VISIBLE, view(R.id.onedrive_backup_date).getVisibility());
    }

    @Test
    public void aFailedBackupSaysSoAndTheNextOneSucceeds() throws Exception {
        addVehicle("Civic", 2);
        signIn();
        backUp();
        // The app folder was removed in OneDrive: every upload fails.
        File dir = new File(cloud, "AMPGTrackerApp");
        // The files are removed first because File.delete does not remove a folder that still has
        // contents.
        for (File file : dir.listFiles()) {
            file.delete();
        }
        dir.delete();
        clickAndConfirm(R.id.backup_upload_onedrive);
        showsToast(R.string.backup_upload_error);
        // Recreating the folder lets the retry succeed without signing in again.
        dir.mkdirs();
        clickAndConfirm(R.id.backup_upload_onedrive);
        showsToast(R.string.backup_upload_success);
        assertTrue(new File(dir, "vehicle.xml").isFile());
    }

    @Test
    public void restoreBringsBackADeletedVehicleWithItsRefills() throws Exception {
        int civic = addVehicle("Civic", 2);
        int golf = addVehicle("Golf", 1);
        signIn();
        backUp();
        // The backup keeps the deleted vehicle's id, so the restored trip is looked up by that
        // same id.
        TripManager.getInstance(context).deleteTrip(golf);
        clickAndConfirm(R.id.backup_download_onedrive);
        // onSaved shows this once the restored data is stored.
        showsToast(R.string.backup_download_success);
        assertEquals("Golf", TripManager.getInstance(context).findTripById(golf).getName());
        assertEquals(1, refillCount(golf));
        // Civic, untouched locally, still has its two refills after the restore.
        assertEquals(2, refillCount(civic));

        // Leaving the screen while a restore runs: the restore still completes.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Errors thrown on any thread are collected instead of ending the run, so a callback that
        // touches the destroyed screen shows up in the list.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashes.add(error));
        TripManager.getInstance(context).deleteTrip(golf);
        clickAndConfirm(R.id.backup_download_onedrive);
        // The screen is torn down right after confirming, while the restore is still running.
        controller.pause().stop().destroy();
        await(() -> TripManager.getInstance(context).findTripById(golf) != null);
        // The pause and idle let any late callback run before the handler is restored and the list
        // is checked.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertEquals(List.of(), crashes);
    }

    @Test
    public void resetImportsOldFormatVehiclesBesideTheLocalOnes() throws Exception {
        int civic = addVehicle("Civic", 2);
        Trip truck = new Trip(context);
        // Giving Truck Civic's id makes the imported vehicle clash with a local one.
        truck.setTripId(civic);
        truck.setName("Truck");
        // The refills are listed newest first: 600 to 900 on day 20002, then 300 to 600 on day
        // 20001.
        ArrayList<FuelEntry> entries = new ArrayList<>(List.of(refill(civic, 900, 20002), refill(civic, 600, 20001)));
        // Old-format files live in a separate folder, carry a .txt suffix and are UTF-16LE rather
        // than UTF-8.
        File old = new File(cloud, "MPGTrackerApp");
        old.mkdirs();
        byte[] vehicle = XmlWriter.writeVehicle(new ArrayList<>(List.of(truck)), new MpgData(context, true), context);
        Files.write(new File(old, "vehicle.xml.txt").toPath(), utf16(vehicle));
        Files.write(new File(old, "mpg" + civic + ".xml.txt").toPath(), utf16(XmlWriter.writeEntries(entries)));
        signIn();
        // With old-format files in place, the reset button is offered after sign-in. The test then
        // waits for the button to hide as the sign that the import finished.
        assertEquals(View.VISIBLE, view(R.id.backup_reset_onedrive).getVisibility());
        clickAndConfirm(R.id.backup_reset_onedrive);
        await(() -> view(R.id.backup_reset_onedrive).getVisibility() == View.GONE);
        Trip imported = TripManager.getInstance(context).getSortedTrips().get(1);
        assertEquals("Truck", imported.getName());
        // The clash is resolved by giving the imported vehicle a new id, so its refills and
        // Civic's stay apart, with two each.
        assertNotEquals(civic, imported.getTripId());
        assertEquals(2, refillCount(imported.getTripId()));
        assertEquals(2, refillCount(civic));
    }

    /**
     * getBytes with UTF_16LE writes no byte order mark.
     */
    private static byte[] utf16(byte[] utf8) {
        return new String(utf8, StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_16LE);
    }

    @Test
    public void xmlWriterOutputReadsBackThroughXmlReader() throws Exception {
        Trip trip = new Trip(context);
        trip.setTripId(7);
        // The ampersand and angle brackets check that the writer escapes the name and the reader
        // restores it.
        trip.setName("Van & <Co>");
        trip.setDistance(12.5);
        trip.setActive(true);
        MpgData source = new MpgData(context, true);
        source.setAutoBackupEnabled(true);
        source.stats.lastUpdated = new Date(1234567L);
        byte[] vehicle = XmlWriter.writeVehicle(new ArrayList<>(List.of(trip)), source, context);
        // Old-format files are the same XML in UTF-16LE.
        for (byte[] bytes : List.of(vehicle, utf16(vehicle))) {
            MpgData read = new MpgData(context, false);
            XmlReader.readMpgData(XmlReader.createParser(new ByteArrayInputStream(bytes),
                    bytes == vehicle ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16LE), read, context);
            Trip back = read.trips.get(0);
            assertEquals("Van & <Co>", back.getName());
            assertEquals(7, back.getTripId());
            assertEquals(12.5, back.getDistance(), 0);
            assertTrue(back.isActive());
            // No comment was set, so it must read back as null rather than as an empty string.
            assertNull(back.getComment());
            assertEquals(trip.getStartDate(), back.getStartDate());
            assertEquals(new Date(1234567L), read.stats.lastUpdated);
            assertTrue(read.autoBackup);
        }

        FuelEntry entry = refill(7, 1500, 20000);
        // The reader is given vehicle id 9, and the check below shows the entry takes that id
        // instead of the 7 it was written with.
        FuelEntry back = XmlReader.readEntries(XmlReader.createParser(new ByteArrayInputStream(
                XmlWriter.writeEntries(new ArrayList<>(List.of(entry)))), StandardCharsets.UTF_8), 9, true).get(0);
        assertEquals(9, back.getVehicleId());
        // The values are boxed into one list so a single assertion reports every mismatched field.
        // 1200.0 follows from the 300 that refill subtracts from 1500.
        assertEquals(List.of(1200.0, 1500.0, 3.1, 10.0, 1, 2, 3, "note 1500.0", true, false),
                List.of(back.getStartOdo(), back.getEndOdo(), back.getGasPrice(), back.getQuantity(),
                        back.getPaymentMethodId(), back.getPetrolNameId(), back.getFuelGradeId(), back.getNotes(),
                        back.isMissedPreviousRefill(), back.isPartialRefill()));
        assertEquals(entry.getRefillDate(), back.getRefillDate());

        // Item ids 4 and 9 differ from their positions 0 and 1, so an id read back in place of a
        // position, or the reverse, would fail.
        TripSelection list = new TripSelection(new ArrayList<>(List.of(new SelectionItem(4, "Cash"),
                new SelectionItem(9, "Card"))), 1);
        TripSelection read = XmlReader.readSelection(XmlReader.createParser(new ByteArrayInputStream(
                XmlWriter.writeSelection(list, "PaymentMethodList")), StandardCharsets.UTF_8));
        assertEquals(1, read.getSelectedPosition());
        assertEquals(9, ((SelectionItem) read.getItems().get(1)).getId());
        assertEquals("Card", ((SelectionItem) read.getItems().get(1)).getName());
    }
}
