/*
 * Base class for tests that run the app against a local cloud server. Before each test it clears
 * singletons and starts a CloudServer in a fresh temporary folder. It stores that server's URL in
 * the default preferences and adds one vehicle with a single refill at odometer 12000. After each
 * test it stops the server. Subclasses use waitFor to poll background work and read to fetch what
 * the Drive part of the server has stored.
 */
package com.lorsanor.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.lorsanor.mpgtracker.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.function.BooleanSupplier;

import app.trips.FuelUnits;
import app.trips.Trip;
import app.trips.TripManager;
import cloudstub.CloudServer;

/**
 * Starts the cloud stand-in on a free loopback port, points the app at it and adds a vehicle with
 * one refill.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CloudTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Context app;
    File folder;
    CloudServer server;
    TripManager tm;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        folder = tmp.newFolder();
        // Port 0 lets the operating system pick any free port; getPort then gives the port
        // actually bound, which the URL below needs.
        server = new CloudServer(folder, 0);
        server.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("cloud_stub_url", "http://127.0.0.1:" + server.getPort() + "/").commit();
        tm = TripManager.getInstance(app);
        tm.addTrip(true, "Civic", "", "Gas", "", "AB-1", 0);
        addRefill(tm.getActiveTrip(), 12000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** As the refill form saves one. */
    static void addRefill(Trip trip, double odometer) {
        trip.loadEntries(RuntimeEnvironment.getApplication());
        Date date = new Date();
        trip.addEntry(0, true, 0, odometer, 1.5, 40, FuelUnits.Category.LITER, false, true, date, "", 1, 1, 1);
        trip.setEndDate(date);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 400 times with a 25 ms sleep each time, about 10 seconds in all. Each round
        // idles the main looper so that callbacks posted by background work can run. If the
        // condition is still false after the last round, the assert fails the test.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    String read(String name) throws Exception {
        // The Drive side of the server keeps every file directly under appDataFolder in the
        // server's folder, named as uploaded.
        return new String(Files.readAllBytes(new File(folder, "appDataFolder/" + name).toPath()), "UTF-8");
    }
}
