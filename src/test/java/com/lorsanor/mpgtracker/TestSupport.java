/*
 * Resets static state that a Robolectric test would otherwise carry into the next one. The pro
 * flag goes back to false. In each listed class, every static, non-final field whose type is that
 * class itself is set to null, so the next test is not handed an instance made for an earlier
 * Application.
 */
package com.lorsanor.mpgtracker;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric gives each test a new Application, but static singletons survive between tests in
 * one JVM; reset() clears those of the app's classes listed here.
 */
public final class TestSupport {

    private static final String[] SINGLETONS = {
            "app.trips.TripManager",
            "com.lorsanor.util.OneDriveManager",
            "com.lorsanor.util.AuthHelper",
            "app.util.AdManager",
            "com.lorsanor.util.DriveBackupManager",
            "androidx.work.impl.WorkManagerImpl",
    };

    private TestSupport() {
    }

    public static void reset() {
        MpgTrackerApp.isPro = false;
        for (String name : SINGLETONS) {
            try {
                Class<?> type = Class.forName(name);
                for (Field field : type.getDeclaredFields()) {
                    // Only fields typed as the class itself are cleared. Static fields of other
                    // types stay as they are, and so do final ones, which Field.set cannot change.
                    // A listed class that cannot be loaded ends up as the IllegalStateException
                    // below, so a renamed class fails every test at once.
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
