/*
 * Schedules an hourly background SyncWorker backup when the process starts, and supplies
 * WorkManager with a default configuration. areAdsEnabled only reads the static isPro flag, which
 * other code can set.
 */
package com.lorsanor.mpgtracker;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.lorsanor.util.SyncWorker;

import java.util.concurrent.TimeUnit;

/**
 * The application. It provides WorkManager's configuration itself, so WorkManager starts on first
 * use without its start-up provider in the manifest.
 */
public class MpgTrackerApp extends Application implements Configuration.Provider {

    /**
     * Purchase flag: ads are shown while the app is not pro.
     */
    public static boolean isPro = false;

    /**
     * True exactly while isPro is false, and isPro starts false, so ads stay on until something
     * sets the flag.
     */
    public static boolean areAdsEnabled() {
        return !isPro;
    }

    @Override
    public void onCreate() {
        // KEEP leaves a job already enqueued under the name "SyncWorker" untouched, so each launch
        // does not restart the hourly period.
        super.onCreate();
        // Background auto-backup, scheduled once; its first run comes one period after the start.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("SyncWorker", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(SyncWorker.class, 1, TimeUnit.HOURS)
                        .setInitialDelay(1, TimeUnit.HOURS).build());
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // Default settings. Because this Application is the Configuration.Provider,
        // WorkManager.getInstance takes its configuration from here on first use.
        return new Configuration.Builder().build();
    }
}
