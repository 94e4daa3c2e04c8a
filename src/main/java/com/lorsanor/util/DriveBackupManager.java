/*
 * Backs up and restores the vehicle data as XML files in Drive's app data folder through one
 * process-wide instance. An upload writes each vehicle's refills and the three selection lists,
 * then vehicle.xml. A restore reads vehicle.xml first, because its vehicle list decides which
 * refill files to fetch. Both go through fileIds, the name-to-id map that listFiles fills, and
 * through the shared flags backupFound, oldFormat and stateKnown, which checkState turns into
 * listener calls.
 */
package com.lorsanor.util;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import data.MpgData;
import data.XmlReader;
import data.XmlWriter;

import app.trips.FuelEntry;
import app.trips.Trip;
import app.trips.TripManager;
import app.util.BackupUtils;

/**
 * Google Drive backup of the same files as OneDriveManager, kept in the app data folder of the
 * signed-in account. The backup screen's calls run on a background thread and report to the
 * listener; SyncWorker's calls run on its own thread and throw on failure.
 */
public class DriveBackupManager {

    final String folderName = "appDataFolder";
    final String vehicleFileName = "vehicle.xml";
    /**
     * "[]" is replaced by the vehicle id, so vehicle 7's refills are kept in mpg7.xml.
     */
    final String mpgFileName = "mpg[].xml";
    final String paymentFileName = "paymentMethod.xml";
    final String petroFileName = "petroName.xml";
    final String fuelFileName = "fuelGrade.xml";

    /**
     * The single instance. Only the first getInstance call builds it.
     */
    private static DriveBackupManager instance;

    final Context context;
    final TripManager store;
    DriveBackupListener listener;
    /**
     * The backup as last read from Drive, or a blank MpgData carrying the default date. The
     * getters and getRestoreStepCount read from it.
     */
    MpgData mpgData;

    private Drive driveService;
    private GoogleSignInAccount account;
    /**
     * File name to Drive id of the files in the app folder; null until listed.
     */
    private Map<String, String> fileIds;
    /**
     * Set by readBackupState and cleared by setDriveService, so getLastUpdated reads Drive again
     * after the service changes.
     */
    private boolean stateKnown;
    private boolean backupFound;
    private boolean oldFormat;
    /**
     * True from a runInBackground call until its thread ends, or between setSyncRunning(true) and
     * setSyncRunning(false).
     */
    private boolean busy;

    private DriveBackupManager(Context context, String appName) {
        // The application context is kept because the singleton outlives any activity that calls
        // getInstance.
        this.context = context.getApplicationContext();
        this.store = TripManager.getInstance(context);
        // Passing false makes the flag live under the "gooDriveAutoBackup" preference.
        this.mpgData = new MpgData(context, false);
        // A sign-in kept from an earlier start is used again.
        GoogleSignInAccount last = GoogleSignIn.getLastSignedInAccount(context);
        if (last != null) {
            setDriveService(createDriveService(context, last.getAccount(), appName));
            setAccount(last);
        }
    }

    /**
     * Synchronized so that two threads cannot each build an instance. appName only matters on the
     * first call, and later calls ignore it.
     */
    public static synchronized DriveBackupManager getInstance(Context context, String appName) {
        if (instance == null) {
            instance = new DriveBackupManager(context, appName);
        }
        return instance;
    }

    /**
     * The preference "cloud_stub_url", when set, points the client at the local cloud stand-in.
     * The sign-in stand-in gives no OAuth token for the account, so requests carry none.
     */
    public static Drive createDriveService(Context context, Account account, String appName) {
        // The preference is read each time a service is built, so a change takes effect at the
        // next build.
        String stubUrl = PreferenceManager.getDefaultSharedPreferences(context).getString("cloud_stub_url", null);
        Drive.Builder builder = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
                .setApplicationName(appName);
        // The root URL is replaced only for a non-empty value; otherwise the builder's default
        // root is kept.
        if (stubUrl != null && !stubUrl.isEmpty()) {
            builder.setRootUrl(stubUrl);
        }
        return builder.build();
    }

    /**
     * The id map and known state are dropped because the ids belong to the previous service's
     * folder. A null service, as set on sign-out, makes hasAccessToken false.
     */
    public void setDriveService(Drive driveService) {
        this.driveService = driveService;
        this.fileIds = null;
        this.stateKnown = false;
    }

    public void setAccount(GoogleSignInAccount account) {
        this.account = account;
    }

    public GoogleSignInClient getSignInClient() {
        // Builds a new client with the default sign-in options on every call; signOut uses it.
        return GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_SIGN_IN);
    }

    public synchronized void setListener(DriveBackupListener l) {
        // The listener may be null, and every callback site checks for null before calling it.
        listener = l;
    }

    /**
     * Reads the backup and reports onBackupAvailable (false for an old-format backup) and
     * onRestoreAvailable.
     */
    public void checkBackupState() {
        // Runs on a new thread. If reading fails, the failure is logged and the listener still
        // gets both calls, based on the flags as they stood.
        runInBackground(this::checkState);
    }

    /**
     * Two steps: onBackupAvailable and onRestoreAvailable, from reading the backup back.
     */
    public void uploadBackup() {
        // onBackupUploaded comes first, then checkState reads the backup back to send the
        // availability calls.
        runInBackground(() -> {
            boolean success = true;
            try {
                initCloudStorage();
            } catch (Exception e) {
                Log.e("DriveBackupManager", "Backup failed", e);
                success = false;
            }
            if (listener != null) {
                listener.onBackupUploaded(success);
            }
            // This runs even after a failed upload, so the screen always receives the second step.
            checkState();
        });
    }

    public int getUploadStepCount() {
        return 2;
    }

    /**
     * One step per file (the vehicle file, one per vehicle, the three selection lists), and one
     * more after an old-format restore, which enables the backup again.
     */
    public int getRestoreStepCount() {
        // Worked example: 3 vehicles in a new-format backup give 4 + 3 = 7 steps, and an
        // old-format backup gives 8. The count comes from the mpgData read earlier, not from the
        // backup this restore downloads.
        return 4 + mpgData.trips.size() + (oldFormat ? 1 : 0);
    }

    public void restoreBackup() {
        // Fixed before the thread starts; the loop after the try block tops the reported steps up
        // to this number.
        final int stepCount = getRestoreStepCount();
        runInBackground(() -> {
            int steps = 0;
            boolean success = true;
            try {
                // The folder is listed again so the ids match what is stored now.
                listFiles();
                // The restore fills a new object that becomes mpgData only after every file is
                // read, so a failure leaves the previous state in place.
                MpgData data = new MpgData(context, false);
                byte[] bytes = download(vehicleFileName);
                // Only vehicle.xml decides the old-format handling, while each file's parser picks
                // its own charset.
                boolean old = isOldFormat(bytes);
                XmlReader.readMpgData(parser(bytes), data, context);
                steps += reportRestored(bytes);
                for (Trip trip : data.trips) {
                    // A missing refill file gives null bytes. The trip then gets no entries, and
                    // reportRestored still counts the step, reporting it as the new format.
                    bytes = download(mpgFileName.replace("[]", trip.getTripId() + ""));
                    if (bytes != null) {
                        trip.setEntries(XmlReader.readEntries(parser(bytes), trip.getTripId(), true));
                    }
                    steps += reportRestored(bytes);
                }
                bytes = download(paymentFileName);
                // An absent list leaves the field null.
                data.paymentMethods = bytes != null ? XmlReader.readSelection(parser(bytes)) : null;
                steps += reportRestored(bytes);
                bytes = download(petroFileName);
                data.petrolNames = bytes != null ? XmlReader.readSelection(parser(bytes)) : null;
                steps += reportRestored(bytes);
                bytes = download(fuelFileName);
                data.fuelGrades = bytes != null ? XmlReader.readSelection(parser(bytes)) : null;
                steps += reportRestored(bytes);
                mpgData = data;
                saveStoreData();
                if (old) {
                    // The data is local now, so it may be backed up in the new format.
                    oldFormat = false;
                    if (listener != null) {
                        listener.onBackupAvailable(true);
                    }
                    steps++;
                }
            } catch (Exception e) {
                Log.e("DriveBackupManager", "Restore failed", e);
                success = false;
            }
            // Steps that did not run still count, so the progress closes.
            for (; steps < stepCount && listener != null; steps++) {
                listener.onNewFormatRestored(false);
            }
            // onRestoreFinished is sent only on success; a failed restore ends with the false step
            // calls.
            if (success && listener != null) {
                listener.onRestoreFinished(true);
            }
        });
    }

    public boolean isBusy() {
        return busy;
    }

    public boolean isSignedIn() {
        return account != null;
    }

    public boolean hasBackup() {
        return backupFound;
    }

    public Date getLastBackupDate() {
        // Falls back to the default date when the read backup had no lastUpdated.
        return mpgData.stats.lastUpdated != null ? mpgData.stats.lastUpdated : BackupUtils.getDefaultDate();
    }

    public String getAccountName() {
        // Null while signed out.
        return account != null ? account.getEmail() : null;
    }

    public boolean isAutoBackupEnabled() {
        // Reads the preference, not the autoBackup flag read from the backup's file.
        return mpgData.isAutoBackupEnabled();
    }

    public void setAutoBackupEnabled(boolean enabled) {
        mpgData.setAutoBackupEnabled(enabled);
    }

    public void signOut() {
        // The sign-out request is not awaited, and local state is cleared at once.
        getSignInClient().signOut();
        account = null;
        setDriveService(null);
        backupFound = false;
        oldFormat = false;
        // A fresh MpgData puts the date back to the default and the restore step count back to 4.
        mpgData = new MpgData(context, false);
    }

    /**
     * SyncWorker marks its run with this; the backup screen sees it as busy meanwhile.
     */
    public void setSyncRunning(boolean syncRunning) {
        busy = syncRunning;
    }

    /**
     * True whenever a Drive service is set, which happens in the constructor or through
     * setDriveService. No token is checked here.
     */
    public boolean hasAccessToken() {
        return driveService != null;
    }

    /**
     * The time of the last backup, read from Drive when not known yet.
     */
    public Date getLastUpdated() throws Exception {
        // Without a service, the stored state is returned as it is, possibly with the default
        // date.
        if (!stateKnown && driveService != null) {
            readBackupState();
        }
        return getLastBackupDate();
    }

    /**
     * Uploads every file: the vehicles' refills, the three selection lists and then the vehicle
     * file.
     */
    public void initCloudStorage() throws IOException {
        // Listing first lets uploadFile update files that already exist instead of creating a
        // second file under the same name.
        listFiles();
        ArrayList<Trip> trips = store.getSortedTrips();
        for (Trip trip : trips) {
            // Entries are loaded from local storage before they are serialised.
            trip.loadEntries(context);
            uploadMpgFile(trip.getTripId(), trip.getEntries());
        }
        uploadFile(paymentFileName, XmlWriter.writeSelection(store.getSettings().getSelection(0), "PaymentMethodList"));
        uploadFile(petroFileName, XmlWriter.writeSelection(store.getPreferences().getSelection(0), "PetroNameList"));
        uploadFile(fuelFileName, XmlWriter.writeSelection(store.getStorage().getSelection(0), "FuelGradeList"));
        // vehicle.xml goes last, so backupFound is set only once every other file has uploaded
        // without an exception.
        uploadVehicle(trips);
    }

    public void uploadMpgFile(int tripId, ArrayList<FuelEntry> entries) throws IOException {
        // A null list writes nothing, and any earlier file on Drive stays as it was.
        if (entries != null) {
            uploadFile(mpgFileName.replace("[]", tripId + ""), XmlWriter.writeEntries(entries));
        }
    }

    public void uploadVehicle(ArrayList<Trip> trips) throws IOException {
        // The time is stamped before serialising, so the uploaded file carries it.
        mpgData.stats.lastUpdated = new Date();
        uploadFile(vehicleFileName, XmlWriter.writeVehicle(trips, mpgData, context));
        // Reached only if the upload did not throw.
        backupFound = true;
        oldFormat = false;
    }

    private void runInBackground(Runnable task) {
        // Set on the calling thread before the start, so isBusy is already true when this method
        // returns.
        busy = true;
        new Thread(() -> {
            try {
                task.run();
            } finally {
                // The finally block clears the flag even if the task throws.
                busy = false;
            }
        }).start();
    }

    private void checkState() {
        try {
            readBackupState();
        } catch (Exception e) {
            Log.e("DriveBackupManager", "Unable to read the backup", e);
        }
        if (listener != null) {
            // Sends true both for a new-format backup and for no backup at all, since oldFormat is
            // false when the bytes are null.
            listener.onBackupAvailable(!oldFormat);
            listener.onRestoreAvailable(backupFound);
        }
    }

    private void readBackupState() throws Exception {
        listFiles();
        // When vehicle.xml is missing, data stays blank, so the backup date falls back to the
        // default.
        MpgData data = new MpgData(context, false);
        byte[] bytes = download(vehicleFileName);
        backupFound = bytes != null;
        oldFormat = isOldFormat(bytes);
        if (bytes != null) {
            XmlReader.readMpgData(parser(bytes), data, context);
        }
        mpgData = data;
        stateKnown = true;
    }

    private void listFiles() throws IOException {
        Map<String, String> ids = new HashMap<>();
        // The query keeps only files whose parent is the app folder and asks for just their id and
        // name.
        for (File file : driveService.files().list()
                .setSpaces(folderName)
                .setQ("'" + folderName + "' in parents")
                .setFields("files(id, name)")
                .execute().getFiles()) {
            ids.put(file.getName(), file.getId());
        }
        // The whole map is replaced. If two files share a name, the later one in the listing wins.
        fileIds = ids;
    }

    /**
     * A file's content, or null when the app folder has no such file.
     */
    private byte[] download(String name) throws IOException {
        // fileIds must already be listed; every caller in this class runs listFiles first.
        String id = fileIds.get(name);
        if (id == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        driveService.files().get(id).executeMediaAndDownloadTo(out);
        return out.toByteArray();
    }

    private void uploadFile(String name, byte[] content) throws IOException {
        if (fileIds == null) {
            listFiles();
        }
        ByteArrayContent media = new ByteArrayContent("text/xml", content);
        String id = fileIds.get(name);
        if (id == null) {
            // The new id is stored, so the next upload under the same name updates this file.
            File metadata = new File().setName(name).setParents(Collections.singletonList(folderName));
            Drive.Files.Create request = driveService.files().create(metadata, media).setFields("id");
            // Direct upload sends the content in one request rather than a resumable session.
            request.getMediaHttpUploader().setDirectUploadEnabled(true);
            fileIds.put(name, request.execute().getId());
        } else {
            // Null metadata keeps the file's name and parent and replaces only the content.
            Drive.Files.Update request = driveService.files().update(id, null, media);
            request.getMediaHttpUploader().setDirectUploadEnabled(true);
            request.execute();
        }
    }

    /**
     * The old format is the same XML in UTF-16LE.
     */
    private static boolean isOldFormat(byte[] bytes) {
        // Worked example: '<' in UTF-16LE is the bytes 0x3C 0x00, so byte 1 is zero, while in
        // UTF-8 XML byte 1 is the next character. Null or one-byte input gives false.
        return bytes != null && bytes.length > 1 && bytes[1] == 0;
    }

    private static XmlPullParser parser(byte[] bytes) {
        // The charset is chosen per file, from that file's own bytes.
        return XmlReader.createParser(new ByteArrayInputStream(bytes),
                isOldFormat(bytes) ? StandardCharsets.UTF_16LE : StandardCharsets.UTF_8);
    }

    /**
     * One restore step, in the format the file was found in.
     */
    private int reportRestored(byte[] bytes) {
        if (listener != null) {
            if (isOldFormat(bytes)) {
                listener.onOldFormatRestored(true);
            } else {
                listener.onNewFormatRestored(true);
            }
        }
        // Always returns 1, so a missing file still counts as a step; null bytes are reported as
        // the new format.
        return 1;
    }

    /**
     * Replaces the local data with the backup's, as OneDriveManager's restore does.
     */
    void saveStoreData() {
        // The local write is delegated, then the autoBackup flag read from the backup is copied
        // into this manager's preference.
        OneDriveManager.saveStoreData(context, mpgData);
        mpgData.setAutoBackupEnabled(mpgData.autoBackup);
    }

    /**
     * Backup screen events. The restored, available callbacks are the steps of an operation.
     */
    public interface DriveBackupListener {
        void onOldFormatRestored(boolean success);
        void onNewFormatRestored(boolean success);
        void onBackupUploaded(boolean success);
        /**
         * isNewFormat is false only when an old-format vehicle.xml was read.
         */
        void onBackupAvailable(boolean isNewFormat);
        void onRestoreAvailable(boolean hasData);
        /**
         * Called only with true, after a successful restore.
         */
        void onRestoreFinished(boolean hasData);
    }
}
