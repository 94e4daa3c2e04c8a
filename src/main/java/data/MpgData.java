/*
 * Holds one backup's contents in public fields that XmlReader fills and DriveBackupManager reads.
 * It also keeps an auto-backup switch in the default shared preferences, under a key fixed at
 * construction.
 */
package data;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;

import app.trips.FuelUnits;
import app.trips.Trip;
import ui.TripSelection;
import app.util.BackupUtils;

/**
 * The data of one cloud backup: the vehicles, the settings with the backup time, the three
 * selection lists and the auto-backup flag.
 */
public class MpgData {

    /**
     * Empty until readMpgData replaces the list.
     */
    public ArrayList<Trip> trips;
    /**
     * The backed-up settings; lastUpdated is the backup's time (the default date until one is
     * known).
     */
    public FuelUnits stats;
    public TripSelection paymentMethods;
    public TripSelection petrolNames;
    public TripSelection fuelGrades;
    /**
     * The auto-backup flag read from a backup's vehicle file.
     */
    public boolean autoBackup;

    private final SharedPreferences prefs;
    private final String flagKey;

    /**
     * oneDrive picks the preference that keeps the auto-backup flag: "oneDriveAutoBackup" when
     * true, "gooDriveAutoBackup" when false (the keys SyncWorker reads).
     */
    public MpgData(Context context, boolean oneDrive) {
        trips = new ArrayList<>();
        stats = new FuelUnits(context);
        // Starts at the default date, so a backup that has not been read reports that date.
        stats.lastUpdated = BackupUtils.getDefaultDate();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        flagKey = oneDrive ? "oneDriveAutoBackup" : "gooDriveAutoBackup";
    }

    public void setAutoBackupEnabled(boolean enabled) {
        // apply writes to disk asynchronously, but the preferences object returns the new value at
        // once, so isAutoBackupEnabled sees it straight away.
        prefs.edit().putBoolean(flagKey, enabled).apply();
    }

    /**
     * Whether auto-backup is on.
     */
    public boolean isAutoBackupEnabled() {
        // False when the key was never set.
        return prefs.getBoolean(flagKey, false);
    }
}
