package com.lorsanor.mpgtracker;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * The application. It provides WorkManager's configuration itself, so WorkManager starts on first
 * use without its start-up provider in the manifest.
 */
public class MpgTrackerApp extends Application implements Configuration.Provider {

    /**
     * Purchase flag: ads are shown while the app is not pro.
     */
    public static boolean isPro = false;

    public static boolean areAdsEnabled() {
        return !isPro;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
