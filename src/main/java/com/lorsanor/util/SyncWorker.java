/*
 * Background WorkManager job that backs up trip data to OneDrive and to Google Drive. Each service
 * is handled only when its auto-backup preference is on and its manager holds an access token. For
 * each service it compares the trip stats' last update time with that service's last backup. If
 * the stats are newer it runs initCloudStorage; otherwise it uploads the entries of each changed
 * trip and then the vehicle's trip list. Both managers are flagged as syncing during the run, and
 * finishSync clears them whether the work succeeds or throws.
 */
package com.lorsanor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lorsanor.mpgtracker.R;

import androidx.preference.PreferenceManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.Date;

import app.util.BackupUtils;

import app.trips.Trip;
import app.trips.TripManager;

public class SyncWorker extends Worker {
    final Context context;

    public SyncWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);

        context = appContext;
    }

    /**
     * Runs on both the success and failure paths, so neither manager is left marked as syncing. An
     * interrupted sleep is ignored.
     */
    private void finishSync(OneDriveManager odm, DriveBackupManager dm) {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            // Ignore
        }
        odm.setSyncRunning(false);
        dm.setSyncRunning(false);
    }

    @Override
    public Result doWork() {
        Log.e("worker", "Start work request...");
        // Shared by both services and never reset. If OneDrive uploaded any trip, Google Drive
        // also uploads the vehicle list even when none of its own trips changed.
        boolean bUpdated = false;
        // Shared by both services: a full OneDrive sync also skips the per-trip upload to Google Drive
        boolean bFullSync = false;
        TripManager tm = TripManager.getInstance(getApplicationContext());
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean bGoogleAutoBackup = pref.getBoolean("gooDriveAutoBackup", false);
        boolean bOneAutoBackup = pref.getBoolean("oneDriveAutoBackup", false);
        OneDriveManager odm = OneDriveManager.getInstance(getApplicationContext());
        DriveBackupManager dm = DriveBackupManager.getInstance(getApplicationContext(),
                getApplicationContext().getString(R.string.app_name));
        // Read once, so both services compare against the same stats time.
        Date lastUpdated = tm.getStats().lastUpdated;

        try {
            if (bOneAutoBackup) {
                odm.setSyncRunning(true);
                // No listener stays attached to the manager while the worker drives it.
                odm.setListener(null);
                if (odm.hasAccessToken()) {
                    // Everything changed since the last backup: sync all of it
                    if (BackupUtils.isNewerThan(lastUpdated, odm.getLastUpdated())) {
                        bFullSync = true;
                        odm.initCloudStorage();
                    }
                    if (!bFullSync) {
                        // Upload each trip changed since the last backup
                        ArrayList<Trip> trips = tm.getSortedTrips();
                        for (Trip trip : trips) {
                            // Example: when isNewerThan reports a trip's end date newer than the
                            // last backup, the trip is loaded and uploaded; a trip it reports as
                            // not newer is skipped. Any upload sets bUpdated.
                            if (BackupUtils.isNewerThan(trip.getEndDate(), odm.getLastUpdated())) {
                                bUpdated = true;
                                // Entries are loaded only for trips being uploaded, right before
                                // uploadMpgFile needs them.
                                trip.loadEntries(getApplicationContext());

                                odm.uploadMpgFile(trip.getTripId(), trip.getEntries());
                            }
                        }
                    }
                    if (bUpdated) {
                        // The vehicle list goes up after the trip files, and only if some trip was
                        // uploaded.
                        odm.uploadVehicle(tm.getSortedTrips());
                    }
                }
            }

            if (bGoogleAutoBackup) {
                // Runs after the OneDrive block. If OneDrive set bFullSync, this block either does
                // its own full sync, when its stats check passes, or uploads nothing.
                dm.setSyncRunning(true);
                dm.setListener(null);

                if (dm.hasAccessToken()) {
                    // Everything changed since the last backup: sync all of it
                    if (BackupUtils.isNewerThan(lastUpdated, dm.getLastUpdated())) {
                        bFullSync = true;
                        dm.initCloudStorage();
                    }
                    if (!bFullSync) {
                        // Upload each trip changed since the last backup
                        ArrayList<Trip> trips = tm.getSortedTrips();
                        for (Trip trip : trips) {
                            if (BackupUtils.isNewerThan(trip.getEndDate(), dm.getLastUpdated())) {
                                bUpdated = true;
                                trip.loadEntries(getApplicationContext());

                                dm.uploadMpgFile(trip.getTripId(), trip.getEntries());
                            }
                        }
                    }
                    if (bUpdated) {
                        dm.uploadVehicle(tm.getSortedTrips());
                    }
                }
            }
        }
        catch (Exception e) {
            Log.e("worker", "Start work request...done with fail");
            finishSync(odm, dm);
            return Result.failure();
        }
        Log.e("worker", "Start work request...done successfully");
        finishSync(odm, dm);
        return Result.success();
    }
}
