/*
 * Runs the backup screen's Google Drive flow end to end. The test switches Drive on, feeds the
 * sign-in screen's result back to BackupActivity and waits for the account to load. It then either
 * confirms a backup and checks the files the server stored, or deletes the vehicle and confirms a
 * restore that must bring it back. confirmAndWait and signInAndBackUp hold the shared click,
 * confirm and wait steps. Each test starts from the base class's one vehicle with a refill at
 * 12000.
 */
package com.lorsanor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.SignInActivity;
import com.lorsanor.mpgtracker.BackupActivity;
import com.lorsanor.mpgtracker.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.trips.Trip;

/**
 * Google Drive backup and restore from the backup screen, against the cloud stand-in.
 */
public class DriveBackupTest extends CloudTestBase {

    /** Confirms the prompt; the progress view closes and the result's toast shows. */
    private void confirmAndWait(BackupActivity screen, int button, int toast) throws Exception {
        screen.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen's button only opens a confirmation dialog, so the latest AlertDialog is that
        // prompt, and its positive button is what starts the transfer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View progress = screen.findViewById(R.id.automotive_sync_progress);
        // Checked before waiting: the progress view must be showing while the transfer runs.
        // waitFor then needs both that view gone and the toast for this transfer's result.
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> progress.getVisibility() == View.GONE
                && screen.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Switch on, the sign-in screen answers, then Backup and confirm. */
    private BackupActivity signInAndBackUp() throws Exception {
        BackupActivity screen = Robolectric.buildActivity(BackupActivity.class).setup().get();
        screen.findViewById(R.id.google_enable).performClick();
        // Enabling Drive starts sign-in for a result. The SignInActivity built from that same
        // intent supplies the result code and data, and receiveResult hands them back to the
        // screen as the system would.
        Intent signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity stub = Robolectric.buildActivity(SignInActivity.class, signIn).setup().get();
        shadowOf(screen).receiveResult(signIn, shadowOf(stub).getResultCode(), shadowOf(stub).getResultIntent());
        View progress = screen.findViewById(R.id.automotive_sync_progress);
        waitFor(() -> progress.getVisibility() == View.GONE);
        String status = ((TextView) screen.findViewById(R.id.google_drive_status)).getText().toString();
        assertTrue(status, status.contains("local.user@localhost"));
        assertTrue(screen.findViewById(R.id.backup_upload_google).isEnabled());
        // Before any backup exists, restore stays disabled; backupPutsTheDataOnDrive checks that
        // it becomes enabled after one.
        assertFalse(screen.findViewById(R.id.backup_download_google).isEnabled());

        confirmAndWait(screen, R.id.backup_upload_google, R.string.backup_upload_success);
        return screen;
    }

    @Test
    public void backupPutsTheDataOnDrive() throws Exception {
        BackupActivity screen = signInAndBackUp();
        int id = tm.getActiveTrip().getTripId();
        assertTrue(read("vehicle.xml").contains("Civic"));
        // A trip's entries go to their own file, named mpg plus the trip id, so the refill at
        // odometer 12000 must appear there rather than in vehicle.xml.
        assertTrue(read("mpg" + id + ".xml").contains("12000"));
        assertTrue(new File(folder, "appDataFolder/fuelGrade.xml").isFile());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.google_backup_date).getVisibility());
        assertTrue(screen.findViewById(R.id.backup_download_google).isEnabled());
    }

    @Test
    public void restoreBringsBackADeletedVehicle() throws Exception {
        BackupActivity screen = signInAndBackUp();
        tm.deleteTrip(tm.getActiveTrip().getTripId());
        // With no vehicle left locally, the vehicle found after the restore can only have come
        // from the Drive files.
        assertEquals(0, tm.getSortedTrips().size());

        confirmAndWait(screen, R.id.backup_download_google, R.string.backup_download_success);
        Trip trip = tm.getSortedTrips().get(0);
        assertEquals("Civic", trip.getName());
        trip.loadEntries(app);
        assertEquals(1, trip.getEntries().size());
    }
}
