/*
 * Screen for connecting OneDrive and Google Drive, uploading or restoring a backup, and switching
 * automatic backup on or off for each service. onCreateView binds the views. Only when
 * BackupUtils.isBackupAvailable is true does it then get each manager through getInstance, copy
 * the stored sign-in state into the controls and attach the listeners; otherwise both switches are
 * greyed out. Backup, restore and reset go through a ConfirmPrompt dialog, and its fragment
 * result, keyed by a request key, starts the manager's work and calls showProgress with the
 * expected number of steps. The managers report through the listeners built by driveListener and
 * oneDriveListener; each callback adds one to the shared progressBar or jumps it to its max, and
 * showResultWhenDone swaps the progress layout for the result layout once the two are equal.
 */
package app.backup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.lorsanor.mpgtracker.MpgTrackerApp;
import com.lorsanor.mpgtracker.R;
import com.lorsanor.util.DriveBackupManager;
import com.lorsanor.util.OneDriveManager;

import dialog.ConfirmPrompt;

import app.util.BackupUtils;

public class BackupFragment extends Fragment {

    MpgTrackerApp app;
    SharedPreferences preferences;
    LinearLayout progressLayout;
    LinearLayout resultLayout;
    /**
     * The only completion counter for whatever operation is running: showProgress sets its max and
     * resets it to 0, and callbacks add to it.
     */
    ProgressBar progressBar;
    TextView progressText;
    TextView unavailableText;
    // OneDrive stuff
    CheckBox oneDriveSwitch;
    OneDriveManager oneDriveManager;
    TextView oneDriveStatus;
    CheckBox oneDriveAutoBox;
    TextView backupDateText;
    Button oneDriveBackupButton;
    Button oneDriveRestoreButton;
    Button oneDriveResetButton;
    /**
     * True after onVehicleLoaded reports a sync. While set, onOldFormatDataFound keeps the
     * reset button hidden.
     */
    boolean newFormatSynced = false;
    // Google Drive stuff
    private DriveBackupManager driveManager;
    CheckBox driveSwitch;
    TextView driveStatus;
    CheckBox driveAutoBox;
    TextView driveBackupDateText;
    Button driveBackupButton;
    Button driveRestoreButton;

    /**
     * Empty public constructor, which the framework needs to re-create the fragment.
     */
    public BackupFragment() {
    }

    public static BackupFragment newInstance() {
        return new BackupFragment();
    }

    /**
     * Runs a listener's step on the UI thread while the fragment is attached. A manager may call
     * back after the user left the screen; the step is then dropped.
     */
    private void runOnUiThread(Runnable step) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                // isAdded is checked again inside the posted step because the fragment can detach
                // between posting and running.
                if (isAdded()) {
                    step.run();
                }
            });
        }
    }

    /*
     * Monitor the GD backup and restore process
     *
     * */
    private DriveBackupManager.DriveBackupListener driveListener() {
        // Each callback ends in showResultWhenDone, so the progress view closes as soon as the
        // counted steps reach the max that showProgress set.
        return new DriveBackupManager.DriveBackupListener() {
            @Override
            public void onOldFormatRestored(boolean success) {
                runOnUiThread(() -> {
                    // The success flag is not read; either outcome counts as one finished step.
                    progressBar.setProgress(progressBar.getProgress() + 1);
                    showResultWhenDone();
                });
            }

            @Override
            public void onNewFormatRestored(boolean success) {
                runOnUiThread(() -> {
                    progressBar.setProgress(progressBar.getProgress() + 1);
                    showResultWhenDone();
                });
            }

            @Override
            // backup result
            public void onBackupUploaded(boolean success) {
                runOnUiThread(() -> {
                    // Shown on success and hidden on failure; updateDriveBackupDate then fills the
                    // text only when the stored date is after BackupUtils.minimumDate.
                    driveBackupDateText.setVisibility(success ? View.VISIBLE : View.GONE);
                    if (success) {
                        showToast(getText(R.string.backup_upload_success).toString());
                        updateDriveBackupDate();
                    } else {
                        showToast(getText(R.string.backup_upload_error).toString());
                    }
                });
            }

            @Override
            public void onBackupAvailable(boolean isNewFormat) {
                runOnUiThread(() -> {
                    // A new-format backup enables upload and auto-backup and counts one step;
                    // otherwise the bar jumps to its max so the progress view closes at once.
                    if (isNewFormat) {
                        driveBackupButton.setEnabled(true);
                        driveAutoBox.setEnabled(true);
                        // setChecked fires onDriveAutoChanged when the state changes, which writes
                        // the same flag back to the manager.
                        driveAutoBox.setChecked(driveManager.isAutoBackupEnabled());
                        progressBar.setProgress(progressBar.getProgress() + 1);
                    } else {
                        driveBackupButton.setEnabled(false);
                        driveAutoBox.setEnabled(false);
                        progressBar.setProgress(progressBar.getMax());
                    }
                    showResultWhenDone();
                });
            }

            @Override
            public void onRestoreAvailable(boolean hasData) {
                runOnUiThread(() -> {
                    // With data, restore is enabled and one step is counted; without it, the bar
                    // is filled so the wait ends here.
                    if (hasData) {
                        driveRestoreButton.setEnabled(true);
                        progressBar.setProgress(progressBar.getProgress() + 1);
                    } else {
                        driveRestoreButton.setEnabled(false);
                        progressBar.setProgress(progressBar.getMax());
                    }
                    showResultWhenDone();
                });
            }

            @Override
            public void onRestoreFinished(boolean hasData) {
                runOnUiThread(() -> {
                    showToast(getText(R.string.backup_download_success).toString());
                    // Re-syncs the checkbox with the manager's flag after the restore; a change of
                    // state fires onDriveAutoChanged with the same value.
                    driveAutoBox.setChecked(driveManager.isAutoBackupEnabled());
                });
            }
        };
    }

    private final OneDriveManager.SyncListener oneDriveListener() {
        // Same progress pattern as driveListener: counted callbacks add one, and a failing sign-in
        // or missing old-format data fills the bar.
        return new OneDriveManager.SyncListener() {
            @Override
            public void onDownloadComplete(boolean success) {
                runOnUiThread(() -> {
                    progressBar.setProgress(progressBar.getProgress() + 1);
                    showResultWhenDone();
                });
            }

            @Override
            public void onLoadComplete(boolean success) {
                runOnUiThread(() -> {
                    progressBar.setProgress(progressBar.getProgress() + 1);
                    showResultWhenDone();
                });
            }

            @Override
            // backup result
            public void onUploadComplete(boolean success) {
                runOnUiThread(() -> {
                    // On failure the date line is hidden; on success updateOneDriveBackupDate
                    // shows it only for a date after BackupUtils.minimumDate.
                    if (success) {
                        updateOneDriveBackupDate();
                        showToast(getText(R.string.backup_upload_success).toString());
                    } else {
                        backupDateText.setVisibility(View.GONE);
                        showToast(getText(R.string.backup_upload_error).toString());
                    }
                });
            }

            @Override
            public void onVehicleLoaded(boolean didSync) {
                // runOnUiThread drops the step once the fragment is detached, and this catch logs
                // anything the call throws. Exceptions thrown inside the posted lambda are not
                // caught here.
                try {
                    runOnUiThread(() -> {
                        // Stored before the branch so that a later onOldFormatDataFound sees it
                        // and keeps the reset button hidden.
                        newFormatSynced = didSync;
                        if (didSync) {
                            progressBar.setProgress(progressBar.getProgress() + 1);
                            updateOneDriveBackupDate();
                            oneDriveRestoreButton.setEnabled(true);
                        } else {
                            oneDriveRestoreButton.setEnabled(false);
                            // The bar is not advanced in this branch, so showResultWhenDone below
                            // closes the progress view only if earlier callbacks already brought
                            // it to max.
                            oneDriveManager.downloadVehicle(false);
                        }
                        showResultWhenDone();
                    });
                } catch (Exception e) {
                    Log.d("backup_restore", "restoreNewFormatDataReady: " + e.getMessage());
                }
            }

            @Override
            public void onSaved(boolean success) {
                runOnUiThread(() -> {
                    showToast(getText(R.string.backup_download_success).toString());
                    // The success flag decides whether the restore button, auto-backup box and
                    // date line are turned on or off.
                    setOneDriveControls(success);
                });
            }

            @Override
            public void onFileUploaded(boolean success) {
                runOnUiThread(() -> {
                    progressBar.setProgress(progressBar.getProgress() + 1);
                    showResultWhenDone();
                });
            }

            @Override
            // sign in to backup service
            public void onSignInResult(boolean success) {
                runOnUiThread(() -> {
                    if (success) {
                        // Success counts one step; failure fills the bar so the connecting
                        // progress closes immediately.
                        progressBar.setProgress(progressBar.getProgress() + 1);
                    } else {
                        progressBar.setProgress(progressBar.getMax());
                    }
                    // Runs after the bar update; setOneDriveEnabled may toggle the switch, which
                    // fires onOneDriveToggled.
                    setOneDriveEnabled(success);
                    showResultWhenDone();
                });
            }

            @Override
            public void onOldFormatDataFound(boolean success) {
                runOnUiThread(() -> {
                    if (success) {
                        // The reset button appears only while no new-format sync has been reported
                        // in this fragment instance.
                        if (!newFormatSynced) {
                            oneDriveResetButton.setEnabled(true);
                            oneDriveResetButton.setVisibility(View.VISIBLE);
                        }
                        progressBar.setProgress(progressBar.getProgress() + 1);
                    } else {
                        progressBar.setProgress(progressBar.getMax());
                    }
                    showResultWhenDone();
                });
            }

            @Override
            public void onUserInfo(boolean success) {
                runOnUiThread(() -> {
                    // Refreshes the "logged in" text from getUserNameValue, which stays unchanged
                    // if the name is null.
                    updateOneDriveStatus();
                    progressBar.setProgress(progressBar.getProgress() + 1);
                    showResultWhenDone();
                });
            }

            @Override
            // download data done
            public void onOldFormatDataDownloaded(boolean success) {
                try {
                    runOnUiThread(() -> {
                        // Success hides the reset button; failure re-enables it and puts back its
                        // normal label, which onResetConfirmed had replaced.
                        if (success) {
                            showToast(getText(R.string.backup_download_success).toString());
                            oneDriveResetButton.setVisibility(View.GONE);
                        } else {
                            showToast(getString(R.string.backup_download_error));
                            oneDriveResetButton.setEnabled(true);
                            oneDriveResetButton.setText(getString(R.string.backup_reset));
                        }
                    });
                } catch (Exception e) {
                    Log.d("backup_restore", "downloadOldFormatDataDone: " + e.getMessage());
                }
            }
        };
    }

    /*
     * Sign in callbacks of backup services
     *
     * */
    // google services
    private void handleSignInIntent(Intent data) {
        // The listeners are added without an executor, so the Play services Task runs them on the
        // main thread, which is why they touch views without runOnUiThread.
        GoogleSignIn.getSignedInAccountFromIntent(data)
                // Signed in successfully, read backup service
                .addOnSuccessListener(account -> {
                    Log.d("Google Drive", "Signed in as " + account.getEmail());
                    // The service and account are set on the manager before checkBackupState, so
                    // the check runs for the account that just signed in.
                    driveManager = DriveBackupManager.getInstance(
                            requireContext(),
                            getString(R.string.app_name)
                    );
                    driveManager.setDriveService(DriveBackupManager.createDriveService(
                            requireContext(),
                            account.getAccount(),
                            getString(R.string.app_name)
                    ));
                    driveManager.setAccount(account);
                    driveManager.checkBackupState();
                    setDriveSignedIn(true);
                    // Counts sign-in as one step of the 3 that onActivityResult passes to
                    // showProgress: sign-in makes it 1, and two more counted callbacks bring it to
                    // 3, which hides the progress layout.
                    progressBar.setProgress(progressBar.getProgress() + 1);
                    if (progressBar.getProgress() == progressBar.getMax()) {
                        progressLayout.setVisibility(View.GONE);
                    }
                })
                // Signed in failed
                .addOnFailureListener(exception -> {
                    Log.e("Google Drive", "Unable to sign in.", exception);
                    setDriveSignedIn(false);
                    // Filling the bar makes the following check true, so the progress layout
                    // always closes on failure.
                    progressBar.setProgress(progressBar.getMax());
                    if (progressBar.getProgress() == progressBar.getMax()) {
                        progressLayout.setVisibility(View.GONE);
                    }
                });
    }

    /*
     * Prompt commandos
     *
     * */
    // backup confirm
    private void onBackupConfirmed(String requestKey, Bundle bundle) {
        // Any result other than RESULT_OK is ignored, so a cancelled prompt starts nothing.
        int result = bundle.getInt("result_tag");
        if (result == Activity.RESULT_OK) {
            // The request key is the confirmFor value given to showBackupConfirm, and it picks the
            // service.
            switch (requestKey) {
                case "confirm_onedrive":
                    // While a sync is already running, nothing new starts; a fixed max of 2 is
                    // shown and showResultAfterDelay closes it after about a second.
                    if (oneDriveManager.isSyncRunning()) {
                        showProgress(2, getString(R.string.backup_uploading));
                        showResultAfterDelay();
                    } else {
                        // The listener is attached before the work starts so that its first
                        // callbacks reach this fragment.
                        oneDriveManager.setListener(oneDriveListener());
                        oneDriveManager.initCloudStorage();
                        // The bar's max comes from getFileCount; the result layout appears once
                        // counted callbacks add up to it.
                        showProgress(oneDriveManager.getFileCount(), getString(R.string.backup_uploading));
                    }
                    break;
                case "confirm_goodrive":
                    // Same busy check and fixed two-step delay as the OneDrive case.
                    if (driveManager.isBusy()) {
                        showProgress(2, getString(R.string.backup_uploading));
                        showResultAfterDelay();
                    } else {
                        driveManager.setListener(driveListener());
                        driveManager.uploadBackup();
                        // The max comes from getUploadStepCount; the result shows once that many
                        // counted callbacks have arrived.
                        showProgress(driveManager.getUploadStepCount(), getString(R.string.backup_uploading));
                    }
                    break;
            }
        }
    }

    // restore confirm
    private void onRestoreConfirmed(String requestKey, Bundle bundle) {
        // Same result check as onBackupConfirmed; only RESULT_OK starts a restore.
        int result = bundle.getInt("result_tag");
        if (result == Activity.RESULT_OK) {
            switch (requestKey) {
                case "confirm_onedrive":
                    if (oneDriveManager.isSyncRunning()) {
                        showProgress(2, getString(R.string.backup_downloading));
                        showResultAfterDelay();
                    } else {
                        oneDriveManager.setListener(oneDriveListener());
                        // Restore passes true to syncFiles and getTotalCount, while the reset in
                        // onResetConfirmed passes false to both.
                        oneDriveManager.syncFiles(true);
                        showProgress(oneDriveManager.getTotalCount(true), getString(R.string.backup_downloading));
                    }
                    break;
                case "confirm_goodrive":
                    if (driveManager.isBusy()) {
                        showProgress(2, getString(R.string.backup_downloading));
                        showResultAfterDelay();
                    } else {
                        driveManager.setListener(driveListener());
                        driveManager.restoreBackup();
                        // The max comes from getRestoreStepCount, matched by the counted restore
                        // callbacks in driveListener.
                        showProgress(driveManager.getRestoreStepCount(), getString(R.string.backup_downloading));
                    }
                    break;
            }
        }
    }

    // delete onedrive confirm
    private void onResetConfirmed(String requestKey, Bundle bundle) {
        switch (requestKey) {
            // Matches the request key passed by showResetConfirm.
            case "1969":
                int result = bundle.getInt("result_tag");
                if (result == Activity.RESULT_OK) {
                    // The button is relabelled and disabled while the reset runs;
                    // onOldFormatDataDownloaded hides it on success or restores its label and
                    // enables it on failure.
                    oneDriveResetButton.setText(requireActivity().getString(R.string.backup_resetting));
                    oneDriveResetButton.setEnabled(false);
                    oneDriveManager.setListener(oneDriveListener());
                    oneDriveManager.syncFiles(false);
                    // getTotalCount(false) sets the step count for this reset sync.
                    showProgress(oneDriveManager.getTotalCount(false), getString(R.string.backup_downloading));
                }
                break;
        }
    }

    /*
     * Button actions
     *
     * */
    // OneDrive
    private void onOneDriveToggled(int stepCount, CompoundButton buttonView, boolean isOn) {
        // Turning the switch on starts an interactive token request only when no access token is
        // stored; with a token, nothing happens here.
        if (isOn) {
            if (!oneDriveManager.hasAccessToken()) {
                // stepCount is 3 as passed from onCreateView, and it sets the bar's max before the
                // token request runs.
                showProgress(stepCount, getString(R.string.backup_connecting));
                oneDriveManager.setListener(oneDriveListener());
                oneDriveManager.acquireTokenInteractive(requireActivity());
            }
        } else {
            // disableOneDrive unchecks the switch only if it is still checked, so this listener is
            // not re-entered from here.
            oneDriveManager.clearSession();
            disableOneDrive();
        }
    }

    private void onResetClicked(View v) {
        showResetConfirm();
    }

    private void onOneDriveRestoreClicked(View v) {
        // bring data back from onedrive
        showRestoreConfirm("confirm_onedrive");
    }

    private void onOneDriveBackupClicked(View v) {
        // save data to onedrive
        showBackupConfirm("confirm_onedrive");
    }

    private void onOneDriveAutoChanged(CompoundButton checkbox, boolean isChecked) {
        // Writes the checkbox state straight through to the manager; programmatic setChecked calls
        // land here too.
        oneDriveManager.setAutoBackupEnabled(isChecked);
    }

    // Google Drive
    private void onDriveToggled(CompoundButton buttonView, boolean isOn) {
        if (isOn) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(requireContext());
            // With an account already signed in, turning the switch on starts no new sign-in.
            if (account == null) {
                // listen to the drive backup service
                driveManager.setListener(driveListener());
                // start drive sign in
                startActivityForResult(driveManager.getSignInClient().getSignInIntent(), 200);
            }
        } else {
            // setDriveSignedIn(false) unchecks the switch only if it is still checked, so this
            // does not loop.
            driveManager.signOut();
            setDriveSignedIn(false);
        }
    }

    private void onDriveRestoreClicked(View v) {
        showRestoreConfirm("confirm_goodrive");
    }

    private void onDriveBackupClicked(View v) {
        showBackupConfirm("confirm_goodrive");
    }

    private void onDriveAutoChanged(CompoundButton checkbox, boolean isChecked) {
        driveManager.setAutoBackupEnabled(isChecked);
    }

    /*
     * Set button checked onDriveStatus
     *
     * */
    // google drive
    private void updateDriveBackupDate() {
        // Nothing changes when the stored date is not after BackupUtils.minimumDate, so the date
        // line keeps its current visibility.
        if (driveManager.getLastBackupDate().after(BackupUtils.minimumDate())) {
            driveBackupDateText.setVisibility(View.VISIBLE);
            // The "[0]" placeholder in the string resource is replaced with the formatted date.
            String backupDate = getString(R.string.backup_last_backup_date)
                    .replace("[0]", BackupUtils.formatDate(driveManager.getLastBackupDate()));
            driveBackupDateText.setText(backupDate);
        }
    }

    private void updateDriveStatus() {
        // With no account name, the status text is left as it is.
        if (driveManager.getAccountName() != null) {
            String driveBackupStatus = requireActivity().getString(R.string.backup_service_logged_in)
                    .replace("[0]", driveManager.getAccountName());
            driveStatus.setText(driveBackupStatus);
        }
    }

    private void setDriveSignedIn(boolean isOnline) {
        if (isOnline) {
            updateDriveStatus();
            // setChecked fires onDriveToggled on a real change; if no account is signed in,
            // turning it on there starts the sign-in intent.
            if (!driveSwitch.isChecked()) {
                driveSwitch.setChecked(true);
            }
        } else {
            driveStatus.setText("");
            // Unchecking here fires onDriveToggled(false), which calls driveManager.signOut and
            // re-enters this method once; the switch is then unchecked, so the second pass does
            // not toggle again.
            if (driveSwitch.isChecked()) {
                driveSwitch.setChecked(false);
            }
            driveRestoreButton.setEnabled(false);
        }
        // Backup and auto-backup follow the sign-in state in both branches, while restore is only
        // ever switched off here.
        driveBackupButton.setEnabled(isOnline);
        driveAutoBox.setEnabled(isOnline);
    }

    // OneDrive
    private void updateOneDriveBackupDate() {
        // Same minimumDate guard as updateDriveBackupDate, using the OneDrive last-updated date.
        if (oneDriveManager.getLastUpdated().after(BackupUtils.minimumDate())) {
            backupDateText.setVisibility(View.VISIBLE);
            String backupDate = getString(R.string.backup_last_backup_date)
                    .replace("[0]", BackupUtils.formatDate(oneDriveManager.getLastUpdated()));
            backupDateText.setText(backupDate);
        }
    }

    private void setOneDriveControls(boolean isOn) {
        oneDriveRestoreButton.setEnabled(isOn);
        if (isOn) {
            oneDriveRestoreButton.setText(R.string.backup_restore_onedrive);
            // setChecked fires onOneDriveAutoChanged on a state change, so this also writes
            // isAutoBackupEnabled() into setAutoBackupEnabled.
            oneDriveAutoBox.setChecked(oneDriveManager.isAutoBackupEnabled());
        }
        // The date line follows isOn even when updateOneDriveBackupDate has not filled it.
        backupDateText.setVisibility(isOn ? View.VISIBLE : View.GONE);
    }

    private void updateOneDriveStatus() {
        if (oneDriveManager.getUserNameValue() != null) {
            String backupStatus = requireActivity().getString(R.string.backup_service_logged_in)
                    .replace("[0]", oneDriveManager.getUserNameValue());
            oneDriveStatus.setText(backupStatus);
        }
    }

    private void setOneDriveEnabled(boolean isOn) {
        if (isOn) {
            // Checking fires onOneDriveToggled(3, ...), which starts a token request only if
            // hasAccessToken is false.
            if (!oneDriveSwitch.isChecked()) {
                oneDriveSwitch.setChecked(true);
            }
            updateOneDriveStatus();
            updateOneDriveBackupDate();
        } else {
            // Unchecking fires onOneDriveToggled(false), which clears the session and calls back
            // into this method through disableOneDrive; the switch is then unchecked, so it does
            // not loop.
            if (oneDriveSwitch.isChecked()) {
                oneDriveSwitch.setChecked(false);
            }
            oneDriveStatus.setText("");
        }
        oneDriveAutoBox.setEnabled(isOn);
        oneDriveBackupButton.setEnabled(isOn);
    }

    private void disableOneDrive() {
        // Turns off sign-in controls first and then the restore, auto-backup and date controls.
        setOneDriveEnabled(false);
        setOneDriveControls(false);
    }

    /*
     * Show/Hide progress/result layouts
     *
     * */
    private void showProgress(int amount, String message) {
        progressLayout.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so the result layout keeps its space while the progress
        // shows.
        resultLayout.setVisibility(View.INVISIBLE);
        // Max and progress are reset together, so any count left from an earlier operation is
        // discarded.
        progressBar.setMax(amount);
        progressBar.setProgress(0);
        progressText.setText(message);
    }

    private void showResultAfterDelay() {
        // Ticks roughly every 500 ms over one second, then shows the result layout whatever the
        // bar's value.
        new CountDownTimer(1000, 500) {
            public void onTick(long millisUntilFinished) {
                progressBar.setProgress(progressBar.getProgress() + 1);
            }

            public void onFinish() {
                resultLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
            }
        }.start();
    }

    private void showResultWhenDone() {
        // ProgressBar clamps setProgress to its max, so the values end up equal; with a max of 2,
        // the second counted callback makes the test true.
        if (progressBar.getProgress() == progressBar.getMax()) {
            final Handler handler = new Handler();
            final int delay = 500; // milliseconds
            handler.postDelayed(new Runnable() {
                public void run() {
                }
            }, delay);
            resultLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        }
    }

    /*
     * Onload restore states, check if loaded from cloud service or local storage
     *
     * */
    private void restoreDriveState() {
        // Copies the stored Google Drive state into the views; the switch's listener is attached
        // afterwards in onCreateView, so setChecked here starts no sign-in.
        if (driveManager.isSignedIn()) {
            driveSwitch.setChecked(true);
            updateDriveStatus();
            updateDriveBackupDate();
            driveBackupButton.setEnabled(true);
            driveAutoBox.setEnabled(true);
            driveAutoBox.setChecked(driveManager.isAutoBackupEnabled());
            // Restore is enabled only when the manager reports an existing backup.
            if (driveManager.hasBackup()) {
                // restore from drive
                driveRestoreButton.setEnabled(true);
            }
        }
    }

    private void restoreOneDriveState() {
        // Same idea for OneDrive: views take the stored state before onCreateView attaches
        // listeners.
        if (oneDriveManager.hasAccessToken()) {
            oneDriveSwitch.setChecked(true);
            if (oneDriveManager.getUserNameValue() != null) {
                String backupStatus = requireActivity().getString(R.string.backup_service_logged_in)
                        .replace("[0]", oneDriveManager.getUserNameValue());
                oneDriveStatus.setText(backupStatus);
            }
            // allow backup files by default
            oneDriveBackupButton.setEnabled(true);
            // auto backup on data changes
            oneDriveAutoBox.setEnabled(true);
            // Runs before the auto-box listener is attached, so no value is written back to the
            // manager here.
            oneDriveAutoBox.setChecked(oneDriveManager.isAutoBackupEnabled());
            updateOneDriveBackupDate();
            // Restore is enabled when remote data is loaded; the reset button is enabled only when
            // just local data is loaded.
            if (oneDriveManager.isRemoteLoaded()) {
                // allow restore when remote has data
                oneDriveRestoreButton.setEnabled(true);
            } else if (oneDriveManager.isLocalLoaded()) {
                oneDriveResetButton.setEnabled(true);
            }
        }
    }

    /*
     * Display confirm prompts for backup services
     *
     * */
    // backup confirm
    public void showBackupConfirm(String confirmFor) {
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        Resources r = requireActivity().getResources();
        DialogFragment promptDialog = ConfirmPrompt.newInstance(
                r.getString(R.string.backup_confirm_title),
                r.getString(R.string.backup_confirm_question),
                confirmFor
        );
        // A listener for the same key replaces the earlier one, so backup and restore can share
        // "confirm_onedrive" while routing to different handlers; it is tied to this fragment's
        // lifecycle.
        fm.setFragmentResultListener(confirmFor, this, this::onBackupConfirmed);
        // All three prompts use the same dialog tag and differ only in their request key and
        // question.
        promptDialog.show(fm, "backup_confirm");
    }

    // restore confirm
    public void showRestoreConfirm(String confirmFor) {
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        Resources r = requireActivity().getResources();
        DialogFragment promptDialog = ConfirmPrompt.newInstance(
                r.getString(R.string.backup_confirm_title),
                r.getString(R.string.backup_restore_confirm_question),
                confirmFor
        );
        // Replaces any backup listener under the same key, so the answer reaches
        // onRestoreConfirmed.
        fm.setFragmentResultListener(confirmFor, this, this::onRestoreConfirmed);
        promptDialog.show(fm, "backup_confirm");
    }

    // reset confirm
    public void showResetConfirm() {
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        Resources r = requireActivity().getResources();
        DialogFragment promptDialog = ConfirmPrompt.newInstance(
                r.getString(R.string.backup_confirm_title),
                r.getString(R.string.backup_reset_confirm_question),
                "1969"
        );
        // The request key must match the case in onResetConfirmed.
        fm.setFragmentResultListener("1969", this, this::onResetConfirmed);
        promptDialog.show(fm, "backup_confirm");
    }

    public void showToast(String toastText) {
        // Uses requireActivity, so it throws if called while the fragment is detached; listener
        // callbacks reach it only through runOnUiThread.
        Toast.makeText(requireActivity(), toastText, Toast.LENGTH_LONG).show();
    }

    /*
     * Base functions
     *
     * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result returned from the Google sign in intent started in onDriveToggled
        if (requestCode == 200 && resultCode == Activity.RESULT_OK && data != null) {
            // The Task listeners are posted to the main thread, so this showProgress runs before
            // them and their +1 counts toward the max of 3.
            handleSignInIntent(data);
            showProgress(3, getString(R.string.backup_connecting));
        } else if (requestCode == 200) {
            // Sign-in was cancelled: the switch goes back off.
            setDriveSignedIn(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No state of its own; views and managers are set up in onCreateView.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.activity_automotive_data_backup, container, false);

        // Every view field is filled here, so the other methods assume onCreateView has run.
        app = (MpgTrackerApp) requireActivity().getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());

        progressLayout = layout.findViewById(R.id.automotive_sync_progress);
        resultLayout = layout.findViewById(R.id.automotive_sync_result);
        progressBar = layout.findViewById(R.id.automotive_progress_bar);
        progressText = layout.findViewById(R.id.automotive_progress_text);
        // OneDrive data backup components
        oneDriveSwitch = layout.findViewById(R.id.onedrive_enable);
        oneDriveStatus = layout.findViewById(R.id.onedrive_service_status);
        oneDriveAutoBox = layout.findViewById(R.id.onedrive_auto_upload);
        backupDateText = layout.findViewById(R.id.onedrive_backup_date);
        oneDriveBackupButton = layout.findViewById(R.id.backup_upload_onedrive);
        oneDriveRestoreButton = layout.findViewById(R.id.backup_download_onedrive);
        oneDriveResetButton = layout.findViewById(R.id.backup_reset_onedrive);
        unavailableText = layout.findViewById(R.id.backup_unavailable_text);
        // Google Drive data backup components
        driveSwitch = layout.findViewById(R.id.google_enable);
        driveStatus = layout.findViewById(R.id.google_drive_status);
        driveAutoBox = layout.findViewById(R.id.google_auto_upload);
        driveBackupDateText = layout.findViewById(R.id.google_backup_date);
        driveBackupButton = layout.findViewById(R.id.backup_upload_google);
        driveRestoreButton = layout.findViewById(R.id.backup_download_google);

        // When backup is unavailable, neither manager is created and no listeners are attached, so
        // the switches stay disabled.
        if (BackupUtils.isBackupAvailable(requireContext())) {
            oneDriveSwitch.setEnabled(true);
            driveSwitch.setEnabled(true);
            unavailableText.setVisibility(View.GONE);

            // init the onedrive backup service
            oneDriveManager = OneDriveManager.getInstance(getActivity());
            // The stored state is copied into the views before listeners are attached below, so
            // these setChecked calls start no sign-in and write nothing back.
            if (oneDriveManager.hasAccessToken()) {
                // pass the stored state to the ui
                restoreOneDriveState();
            }
            // The 3 passed here becomes the progress max for the OneDrive connecting step.
            oneDriveSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onOneDriveToggled(3, buttonView, isChecked));
            oneDriveResetButton.setOnClickListener(this::onResetClicked);
            // restore and backup onedrive
            oneDriveRestoreButton.setOnClickListener(this::onOneDriveRestoreClicked);
            oneDriveBackupButton.setOnClickListener(this::onOneDriveBackupClicked);
            oneDriveAutoBox.setOnCheckedChangeListener(this::onOneDriveAutoChanged);

            // Init the DriveBackupService
            driveManager = DriveBackupManager.getInstance(
                    requireContext(),
                    getString(R.string.app_name)
            );
            // As with OneDrive, state is restored before onDriveToggled is attached, so checking
            // the switch starts no sign-in.
            if (driveManager.isSignedIn()) {
                restoreDriveState();
            }
            driveSwitch.setOnCheckedChangeListener(this::onDriveToggled);
            driveRestoreButton.setOnClickListener(this::onDriveRestoreClicked);
            driveBackupButton.setOnClickListener(this::onDriveBackupClicked);
            driveAutoBox.setOnCheckedChangeListener(this::onDriveAutoChanged);
        } else {
            // Both switches are grey-tinted and disabled, and the explanatory text is shown.
            oneDriveSwitch.setButtonTintList(ColorStateList.valueOf(Color.LTGRAY));
            oneDriveSwitch.setEnabled(false);
            oneDriveSwitch.setTextColor(Color.LTGRAY);
            driveSwitch.setButtonTintList(ColorStateList.valueOf(Color.LTGRAY));
            driveSwitch.setEnabled(false);
            driveSwitch.setTextColor(Color.LTGRAY);
            unavailableText.setVisibility(View.VISIBLE);
        }

        return layout;
    }
}
