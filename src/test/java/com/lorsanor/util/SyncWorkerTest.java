/*
 * Tests SyncWorker, the background backup. It checks that app start enqueues SyncWorker as unique
 * work. It also checks that a run uploads only once auto-backup is on, and chooses what to send by
 * what changed locally. runWorker calls doWork directly on the test thread. backUpWithAutoBackup
 * signs in through SignInActivity, gives DriveBackupManager a Drive service and account, turns
 * auto-backup on and makes the first backup that later runs are compared with.
 */
package com.lorsanor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.SignInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import app.trips.Trip;

/**
 * The background auto-backup that the app schedules, against the cloud stand-in.
 */
public class SyncWorkerTest extends CloudTestBase {

    private ListenableWorker.Result runWorker() {
        // A fresh id and empty input for every run; doWork is called directly, so no scheduling by
        // WorkManager is involved and the result comes back at once.
        return new SyncWorker(app, new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null)).doWork();
    }

    /** Signed in to Drive (as the backup screen does) with auto-backup on and a backup made. */
    private void backUpWithAutoBackup() throws Exception {
        Robolectric.buildActivity(SignInActivity.class).setup();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(app);
        DriveBackupManager dm = DriveBackupManager.getInstance(app, "MPG Tracker");
        dm.setDriveService(DriveBackupManager.createDriveService(app, account.getAccount(), "MPG Tracker"));
        dm.setAccount(account);
        dm.setAutoBackupEnabled(true);
        dm.initCloudStorage();
        Thread.sleep(10);
    }

    @Test
    public void appStartSchedulesTheWorker() throws Exception {
        // TestSupport dropped the WorkManager of an earlier test's application: start this one's.
        ((Application) app).onCreate();
        // get() blocks on the returned future. Exactly one entry in the ENQUEUED state means
        // onCreate scheduled the unique work once. WorkManager tags each request with its worker's
        // class name, which is what the last assert checks.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("SyncWorker").get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        assertTrue(work.get(0).getTags().contains(SyncWorker.class.getName()));
    }

    @Test
    public void runUploadsTheChangedTrip() throws Exception {
        // Both auto-backups off: nothing is uploaded.
        assertEquals(ListenableWorker.Result.success(), runWorker());
        // DriveApi creates appDataFolder on every request it handles, so its absence proves the
        // worker sent no Drive request at all.
        assertFalse(new File(folder, "appDataFolder").exists());

        backUpWithAutoBackup();
        Trip trip = tm.getActiveTrip();
        String vehicle = read("vehicle.xml");
        addRefill(trip, 12500);
        assertEquals(ListenableWorker.Result.success(), runWorker());
        assertTrue(read("mpg" + trip.getTripId() + ".xml").contains("12500"));
        // A new refill also changes what vehicle.xml holds, so the run must have re-uploaded the
        // vehicle list as well as the trip's own file.
        assertFalse(vehicle.equals(read("vehicle.xml")));
    }

    @Test
    public void localDataNewerThanTheBackupSyncsEverything() throws Exception {
        tm.addTrip(false, "Golf", "", "Gas", "", "CD-2", 0);
        backUpWithAutoBackup();
        // Golf is second in sorted order here, so deleting it leaves Civic. The local data now has
        // one vehicle while the backup still has two.
        tm.deleteTrip(tm.getSortedTrips().get(1).getTripId());
        // No trip changed: the vehicle list stays as backed up.
        assertEquals(ListenableWorker.Result.success(), runWorker());
        assertTrue(read("vehicle.xml").contains("Golf"));
        // Deleting stamps the local data, as the vehicles screen does: a full sync.
        tm.getStats().setLastUpdated(new Date());
        assertEquals(ListenableWorker.Result.success(), runWorker());
        // Once the local data is stamped as newer, the worker sends the whole vehicle list again,
        // and the backup loses Golf.
        assertFalse(read("vehicle.xml").contains("Golf"));
    }
}
