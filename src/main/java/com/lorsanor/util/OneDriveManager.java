/*
 * Keeps the app's trips and fuel entries in step with a folder in the user's OneDrive, through
 * Microsoft Graph requests that carry an MSAL token obtained via AuthHelper. Sign-in, silent in
 * signIn or interactive through createAuthCallback, stores the token, builds the Graph client,
 * asks for the user's name and downloads the vehicle file, whose parse fills the shared MpgData.
 * syncFiles then fetches one entries file per parsed trip and, once every one has been read,
 * writes the result into TripManager. The remote flag chooses between the current folder with
 * UTF-8 files and the older folder with UTF-16LE ".txt" files. Uploads run the other way:
 * initCloudStorage creates the app folder or calls uploadAll, and a shared counter in the upload
 * callback detects when the batch ends.
 */
package com.lorsanor.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.google.gson.JsonPrimitive;
import com.microsoft.graph.authentication.IAuthenticationProvider;
import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.http.IHttpRequest;
import com.microsoft.graph.models.extensions.DriveItem;
import com.microsoft.graph.models.extensions.Folder;
import com.microsoft.graph.models.extensions.IGraphServiceClient;
import com.microsoft.graph.models.extensions.User;
import com.microsoft.graph.requests.extensions.GraphServiceClient;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalServiceException;
import com.microsoft.identity.client.exception.MsalUiRequiredException;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;

import app.backup.ContextCallback;

import org.xmlpull.v1.XmlPullParser;

import data.MpgData;
import data.XmlReader;
import data.XmlWriter;

import app.util.BackupUtils;

import app.trips.FuelEntry;
import app.trips.Trip;
import app.trips.TripManager;

/**
 * Single instance holding the session, the downloaded data and the counters that every request
 * callback in flight updates; results go to one SyncListener.
 */
public class OneDriveManager {

	/**
	 * Picks which of the three selection-list files a download reads and which MpgData list it
	 * fills.
	 */
	public enum ConfigFile {
		PAYMENT_METHOD, PETRO_NAME, FUEL_GRADE
	}

	final String appName = "MPGTrackerApp";
	/**
	 * Folder at the drive root that every upload and every remote download uses.
	 */
	final String remoteAppName = "AMPGTrackerApp";

	final String vehicleFileName = "vehicle.xml";
	/**
	 * The "[]" is replaced by a trip id, so trip 7 becomes "mpg7.xml".
	 */
	final String mpgFileName = "mpg[].xml";
	final String paymentFileName = "paymentMethod.xml";
	final String petroFileName = "petroName.xml";
	final String fuelFileName = "fuelGrade.xml";

	private static OneDriveManager instance;

	private IGraphServiceClient graphClient = null;
	/**
	 * Read by addAuthHeader on each request, so a new token applies to the next request without a
	 * new client.
	 */
	private String accessToken = null;
	private String userName = null;
	private String userMail = null;
	private boolean saved;
	private boolean syncRunning;

	final Context context;
	SyncListener listener;
	SharedPreferences prefs;

	final TripManager store;
	/**
	 * Shared target of all downloads: the vehicle file fills its trips and stats, syncFiles fills
	 * each trip's entries, and config downloads fill the selection lists.
	 */
	MpgData mpgData;

	private final AuthHelper authHelper;

	/**
	 * Trip files still outstanding in the current syncFiles run; -1 until the first run.
	 */
	int pendingDownloads;
	int pendingUploads;
	boolean syncFailed;
	/**
	 * Set when a vehicle stream arrives, whether or not it parses, and also after the app folder
	 * is created, so initCloudStorage then skips folder creation.
	 */
	boolean remoteLoaded;
	boolean localLoaded;

	/**
	 * Only getInstance calls this; the context given first is the one kept for the life of the
	 * instance.
	 */
	private OneDriveManager(Context context) {
		this.context = context;
		this.pendingDownloads = -1;
		this.pendingUploads = -1;
		this.syncFailed = false;
		this.remoteLoaded = false;
		this.localLoaded = false;
		this.store = TripManager.getInstance(context);
		// AuthHelper reports back through signInIfReady, which starts a silent sign-in once the
		// MSAL client is ready.
		authHelper = AuthHelper.getInstance(context, this::signInIfReady);
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.mpgData = new MpgData(context, true);
	}

	/**
	 * Add authorization header to requests
	 */
	private void addAuthHeader(final IHttpRequest request) {
		request.addHeader("Authorization", "Bearer " + accessToken);
	}

	/**
	 * The method reference fills the provider's single method, so every Graph request built by the
	 * client gets the header.
	 */
	private IAuthenticationProvider createAuthProvider() {
		return this::addAuthHeader;
	}

	/**
	 * The preference "cloud_stub_url" (a base URL ending in "/") points the client at the local cloud
	 * stand-in; unset, the client talks to the real service.
	 */
	private void useStubServer(IGraphServiceClient client) {
		String base = prefs.getString("cloud_stub_url", null);
		if (base != null && !base.isEmpty()) {
			// A base ending in "/api/" becomes a root ending in "/api/v1.0"; an empty value is
			// treated like an unset one.
			client.setServiceRoot(base + "v1.0");
		}
	}

	/**
	 * AuthHelper passes whether the MSAL client initialised; on false nothing happens and only an
	 * interactive sign-in can give a token.
	 */
	private void signInIfReady(boolean initialized) {
		if (initialized) {
			signIn();
		}
	}

	/**
	 * Synchronized so two threads calling first at once still share one instance.
	 */
	public static synchronized OneDriveManager getInstance(Context context) {
		if (null == OneDriveManager.instance) {
			OneDriveManager.instance = new OneDriveManager(context);
		}
		return OneDriveManager.instance;
	}

	/**
	 * The remote flag selects both the encoding used to parse and the listener method that gets
	 * the result.
	 */
	private ICallback vehicleDownloadCallback(final boolean remote) {
		return new ContextCallback(context) {
			@Override
			public void success(Object o) {
				handleStream((InputStream) o);
			}

			@Override
			public void failure(ClientException error) {
				notifyResult(false, remote);
			}

			public void handleStream(InputStream inputStream) {
				// The loaded flag is set before parsing, so a file that fails to parse still
				// counts as loaded.
				if (remote) {
					remoteLoaded = true;
				} else {
					localLoaded = true;
				}

				XmlPullParser parser;

				if (remote) {
					parser = XmlReader.createParser(inputStream, StandardCharsets.UTF_8);
				} else {
					parser = XmlReader.createParser(inputStream, StandardCharsets.UTF_16LE);
				}

				try {
					// Success is reported only when at least one trip was read, so an empty
					// vehicle file reads as not loaded.
					XmlReader.readMpgData(parser, mpgData, context);
					notifyResult(mpgData.trips.size() > 0, remote);
				} catch (Exception error) {
					error.printStackTrace();
					notifyResult(false, remote);
				}
			}

			// Local results go to onOldFormatDataFound with the same flag that remote results pass
			// to onVehicleLoaded.
			private void notifyResult(Boolean loaded, boolean remote) {
				if (listener != null) {
					if (remote) {
						listener.onVehicleLoaded(loaded);
					} else {
						listener.onOldFormatDataFound(loaded);
					}
				}
			}

		};
	}

	/**
	 * Each of these downloads reports onLoadComplete exactly once, which is why getTotalCount adds
	 * three for a remote sync.
	 */
	private ICallback configDownloadCallback(final ConfigFile file) {
		return new ContextCallback(context) {
			@Override
			public void success(Object o) {
				handleStream((InputStream) o);
			}

			@Override
			public void failure(ClientException error) {
				if (listener != null) {
					listener.onLoadComplete(false);
				}
			}

			public void handleStream(InputStream inputStream) {
				XmlPullParser parser = XmlReader.createParser(inputStream, StandardCharsets.UTF_8);
				try {
					if (file == ConfigFile.PAYMENT_METHOD) {
						// readSelection replaces the whole list; saveStoreData later applies only
						// non-empty lists.
						mpgData.paymentMethods = XmlReader.readSelection(parser);
					} else if (file == ConfigFile.PETRO_NAME) {
						mpgData.petrolNames = XmlReader.readSelection(parser);
					} else if (file == ConfigFile.FUEL_GRADE) {
						mpgData.fuelGrades = XmlReader.readSelection(parser);
					}

					if (listener != null) {
						listener.onLoadComplete(true);
					}
				} catch (Exception error) {
					if (listener != null) {
						listener.onLoadComplete(false);
					}
					error.printStackTrace();
				}
			}
		};
	}

	/**
	 * One new callback per upload, but all of them count down the same pendingUploads and set the
	 * same syncFailed flag.
	 */
	private ICallback uploadCallback() {
		return new ContextCallback(context) {
			@Override
			public void success(Object o) {
				handleDriveItem((DriveItem) o);
			}

			@Override
			public void failure(ClientException error) {
				pendingUploads--;
				// A failure whose cause message contains that pattern text does not mark the batch
				// as failed; one with no cause or no message does.
				Throwable cause = error.getCause();
				if (cause == null || cause.getMessage() == null || !cause.getMessage().contains("Unknown pattern character 'X'")) {
					syncFailed = true;
				}
				// When the last upload of the batch is a failure, the batch result is reported
				// here and the counter goes back to -1.
				if (pendingUploads == 0) {
					if (listener != null) {
						listener.onUploadComplete(!syncFailed);
					}
					pendingUploads = -1;
				}
				if (listener != null) {
					listener.onFileUploaded(false);
				}
			}

			public void handleDriveItem(DriveItem driveItem) {
				// Pre-decrement: with two trips the batch starts at 6, and the sixth callback sees
				// 0. A fully successful batch then re-downloads the vehicle file, so
				// onVehicleLoaded fires again afterwards.
				if (--pendingUploads == 0) {
					if (!syncFailed) {
						if (listener != null) {
							listener.onUploadComplete(true);
						}
						downloadVehicle(true);
					} else {
						if (listener != null) {
							listener.onUploadComplete(false);
						}
					}
					pendingUploads = -1;
				}
				if (listener != null) {
					listener.onFileUploaded(true);
				}
			}

		};
	}

	/**
	 * Success marks the folder as present and starts the full upload; failure only shows a toast
	 * and tells no listener.
	 */
	private ICallback createFolderCallback() {
		return new ICallback() {
			@Override
			public void success(Object o) {
				handleDriveItem((DriveItem) o);
			}

			@Override
			public void failure(ClientException ex) {
				Toast.makeText(context, "Error creating OneDrive app folder for MPG Tracker! Please try again later.", Toast.LENGTH_SHORT).show();
			}

			void handleDriveItem(DriveItem item) {
				remoteLoaded = true;
				uploadAll();
			}

		};
	}

	private ICallback userInfoCallback() {
		return new ICallback() {
			@Override
			public void success(Object o) {
				handleUser((User) o);
			}

			@Override
			public void failure(ClientException error) {
				// A failed lookup leaves empty strings, while before sign-in or after clearSession
				// the values are null.
				setUserName(OneDriveManager.this, "");
				setUserMail(OneDriveManager.this, "");
				if (listener != null) {
					listener.onUserInfo(false);
				}
				Log.e("OneDriveManager", "Error getting user's display name", error);
			}

			void handleUser(User user) {
				setUserName(OneDriveManager.this, user.displayName);
				setUserMail(OneDriveManager.this, user.mail);
				if (listener != null) {
					listener.onUserInfo(true);
				}
			}

		};
	}

	/**
	 * Posted as a child of the drive root, which puts the folder at the top level of the drive.
	 */
	private void createAppFolder() {
		DriveItem item = new DriveItem();
		item.name = remoteAppName;
		item.folder = new Folder();
		// With "replace", an app folder that is there already is answered instead of a conflict.
		item.additionalDataManager().put("@microsoft.graph.conflictBehavior", new JsonPrimitive("replace"));

		graphClient.drive().root().children().buildRequest().post(item, createFolderCallback());
	}

	private void uploadFile(final String fileName, final byte[] data) {
		// The file name is used as the child segment under the app folder, and the bytes are PUT
		// as that child's content.
		graphClient.drive().root().itemWithPath(remoteAppName)
				.children().byId(fileName).content()
				.buildRequest().put(data, uploadCallback());
	}

	private void uploadAll() {
		TripManager store = TripManager.getInstance(context);
		ArrayList<Trip> trips = store.getSortedTrips();

		int n = 0;
		// Entries are loaded into each trip first so uploadMpgFiles can write them; n counts every
		// trip, with entries or not.
		for (Trip trip: trips) {
			trip.loadEntries(context);
			n++;
		}

		// The counter is every trip, each uploaded even without entries, plus four fixed files:
		// the vehicle file and the three selection lists. Each upload callback counts it down, and
		// -1 means no batch is running. A new batch starts with no failure.
		pendingUploads = n + 4;
		syncFailed = false;

		uploadVehicle(store.getSortedTrips());
		uploadMpgFiles();
		// Each selection list is written with its own root element name, which the matching
		// download reads back.
		uploadFile(paymentFileName, XmlWriter.writeSelection(store.getSettings().getSelection(0), "PaymentMethodList"));
		uploadFile(petroFileName, XmlWriter.writeSelection(store.getPreferences().getSelection(0), "PetroNameList"));
		uploadFile(fuelFileName, XmlWriter.writeSelection(store.getStorage().getSelection(0), "FuelGradeList"));
	}

	private void uploadMpgFiles() {
		for (Trip trip : TripManager.getInstance(context).getSortedTrips()) {
			// Every trip gets a file, trip 0 included, e.g. trip 12 goes to "mpg12.xml".
			String tripFileName = mpgFileName.replace("[]", trip.getTripId() + "");
			uploadFile(tripFileName, XmlWriter.writeEntries(trip.getEntries()));
		}
	}

	public int getFileCount() {
		if (mpgData != null) {
			// Same formula as the counter in uploadAll, but counted from the downloaded trips
			// rather than from the local store.
			return 4 + mpgData.trips.size();
		} else {
			return  4;
		}
	}

	public String getUserNameValue() {
		return userName;
	}

	public void downloadVehicle(boolean remote) {
		// The old-format path is fixed, with the ".txt" suffix the old folder uses.
		String file = remote ? "AMPGTrackerApp/" + vehicleFileName : "MPGTrackerApp/vehicle.xml.txt" ;
		graphClient.drive().root().itemWithPath(file)
				.content().buildRequest()
				.get(vehicleDownloadCallback(remote));
	}

	/**
	 * Interactive login.
	 *
	 * @param activity activity
	 */
	public void acquireTokenInteractive(final Activity activity) {
		// The returned callback can call this again when MSAL says user interaction is required.
		authHelper.signIn(activity, createAuthCallback(OneDriveManager.this, activity));
	}

	public boolean hasAccessToken() {
		return accessToken != null;
	}

	public boolean isAutoBackupEnabled() {
		return mpgData.isAutoBackupEnabled();
	}

	/**
	 * True only while SyncWorker runs (it sets and clears the flag); an interactive sign-in does
	 * not set it. The backup screen then shows a short progress instead of a sync of its own.
	 */
	public boolean isSyncRunning() {
		return this.syncRunning;
	}

	public void signIn() {
		// Silent path: unlike the interactive callback, it does not report onSignInResult or clear
		// the sign-in pending flag, and failures and cancels are dropped without a word to the
		// listener.
		final AuthenticationCallback callback = new AuthenticationCallback() {

			@Override
			public void onSuccess(IAuthenticationResult authenticationResult) {
                /* get an access token you can use as an Authorization Bearer  header */
				setAccessToken(OneDriveManager.this, authenticationResult.getAccessToken());
				// Each successful sign-in builds a new client in place of the one before.
				graphClient = GraphServiceClient.builder()
						.authenticationProvider(getAuthProvider(OneDriveManager.this))
						.buildClient();
				useStubServer(graphClient);
                /* get the user name */
				getGraphClient(OneDriveManager.this).me().buildRequest().get(getUserCallback(OneDriveManager.this));
				downloadVehicle(true);
			}

			@Override
			public void onError(MsalException exception) {
				/* failed to acquire token */
			}

			@Override
			public void onCancel() {
				/* user canceled the dialog */
			}
		};

		authHelper.acquireTokenSilently(callback);
	}

	public synchronized void setListener(SyncListener l){
		listener = l;
	}

	/**
	 * Needs a signed-in graphClient and mpgData.trips already filled by a vehicle download. With
	 * no trips, only the config files, if any, are requested and no completion is reported.
	 */
	public void syncFiles(boolean remote) {
		if (remote) {
			downloadConfigFile(ConfigFile.PAYMENT_METHOD);
			downloadConfigFile(ConfigFile.PETRO_NAME);
			downloadConfigFile(ConfigFile.FUEL_GRADE);
		}

		// saved guards the completion block below so it runs once per sync. It is reset here and
		// set again after the data has been saved.
		saved = false;
		// Set before any request goes out, so every callback counts down from the full number of
		// trips.
		pendingDownloads = mpgData.trips.size();
		if (mpgData.trips.size() > 0) {
			for(int n = 0; n < mpgData.trips.size(); n++) {
				final Trip trip = mpgData.trips.get(n);
				final int tripId = trip.getTripId();
				String tripFileName;
				if (tripId == 0) {
					// Trip 0 has no number in the old format: remote gives "mpg0.xml", old gives
					// "MPGTrackerApp/mpg.xml.txt", while trip 3 old gives
					// "MPGTrackerApp/mpg3.xml.txt".
					tripFileName = mpgFileName.replace("[]", remote ? tripId + "" : "");
				} else {
					tripFileName = mpgFileName.replace("[]", tripId + "");
				}
				final String file;
				if (remote) file = "AMPGTrackerApp/".concat(tripFileName);
				else file =  "MPGTrackerApp/".concat(tripFileName).concat(".txt");
				graphClient.drive().root().itemWithPath(file)
						.content().buildRequest()
						.get(new ICallback() {
							@Override
							public void success(Object o) {
								handleStream((InputStream) o);
							}

							@Override
							public void failure(ClientException error) {
								// A failed download marks the trip unread; this path never reaches
								// the save block, so nothing is written to the store.
								trip.pinned = false;
								if (--pendingDownloads == 0) {
									handleResult(false, remote);
								}
								error.printStackTrace();
								if (listener != null) {
									if (remote) {
										listener.onLoadComplete(false);
									} else {
										listener.onDownloadComplete(false);
									}
								}
							}

							// onSaved is reported for remote syncs and onOldFormatDataDownloaded
							// for old ones, and only while a listener is set.
							void handleResult(boolean success, boolean remote) {
								if (listener != null) {
									if (remote) {
										// The auto-backup flag is copied from mpgData.autoBackup
										// before listeners learn the remote load finished.
										mpgData.setAutoBackupEnabled(mpgData.autoBackup);
										listener.onSaved(success);
									} else {
										listener.onOldFormatDataDownloaded(success);
									}
								}
							}

							void handleStream(InputStream inputStream) {
                                XmlPullParser parser;
                                if (remote)
									parser = XmlReader.createParser(inputStream, StandardCharsets.UTF_8);
								else
									parser = XmlReader.createParser(inputStream, StandardCharsets.UTF_16LE);
								// Counted down before parsing, so the checks below see how many
								// files remain; per-file results are reported only while others
								// remain, and the last file's result goes to the final block.
								pendingDownloads--;
								try {
									trip.setEntries(XmlReader.readEntries(parser, tripId, remote));
									// pinned marks a trip whose entries were read; the final block
									// needs it on every trip.
									trip.pinned = true;
									if (pendingDownloads > 0) {
                                        if (listener != null) {
											if (remote) {
												listener.onLoadComplete(true);
											} else {
												listener.onDownloadComplete(true);
											}
										}
									}
								} catch (Exception err) {
									err.printStackTrace();
									trip.pinned = false;
									if (pendingDownloads > 0) {
                                        if (listener != null) {
											if (remote) {
												listener.onLoadComplete(false);
											} else {
												listener.onDownloadComplete(false);
											}
                                        }
									}
								}
								// Runs once when the last file arrives. With three trips and one
								// unread, it reports false to onSaved and onLoadComplete and saves
								// nothing; with all read it saves the data and then reports true.
								if (pendingDownloads == 0 && !isSaved(OneDriveManager.this)) {
									boolean allRead = true;
									for (Trip trip: mpgData.trips) {
										if (!trip.pinned) {
											allRead = false;
											break;
										}
									}
									if (!allRead) {
										handleResult(allRead, remote);
									} else {
										if (remote) {
											saveStoreData();
										} else {
											saveLocalData();
										}
										setSaved(OneDriveManager.this, true);
										handleResult(true, remote);
									}
									if (listener != null) {
										if (remote) {
											listener.onLoadComplete(allRead);
										} else {
											listener.onDownloadComplete(allRead);
										}
									}
								}
							}

						});
			}
		}
	}

	public void setAutoBackupEnabled(boolean enabled) {
		mpgData.setAutoBackupEnabled(enabled);
	}

	public void setSyncRunning(boolean syncRunning) {
		this.syncRunning = syncRunning;
	}

	public void clearSession() {
		// Only the session fields and the MSAL account are cleared; the Graph client object is
		// left as it is.
		this.accessToken = null;
		this.userName = null;
		this.userMail = null;
		authHelper.signOut();
	}

	/**
	 * Renumbers the imported ids first so they do not clash with trips already in the store, then
	 * merges them in.
	 */
	void saveLocalData() {
		TripManager store = TripManager.getInstance(context);
        assignIdentifiers();
		store.importTrips(mpgData.trips);
	}

	void saveStoreData() {
		saveStoreData(context, mpgData);
	}

	/**
	 * Replaces the local data with a backup's; the Google Drive restore uses it too.
	 */
	static void saveStoreData(Context context, MpgData mpgData) {
		// Stats and trips are always replaced, while a null or empty selection list leaves the
		// store's list unchanged.
		TripManager store = TripManager.getInstance(context);
        store.setStats(mpgData.stats);
		if (mpgData.paymentMethods != null && mpgData.paymentMethods.getItems().size() > 0) {
			store.getSettings().setSelection(mpgData.paymentMethods);
		}
		if (mpgData.petrolNames != null && mpgData.petrolNames.getItems().size() > 0) {
			store.getPreferences().setSelection(mpgData.petrolNames);
		}
		if (mpgData.fuelGrades != null && mpgData.fuelGrades.getItems().size() > 0) {
			store.getStorage().setSelection(mpgData.fuelGrades);
		}
        store.replaceTrips(mpgData.trips);
	}

	public void uploadMpgFile(int tripId, ArrayList<FuelEntry> entries) {
		// A null list uploads nothing; otherwise the file name follows the same "mpg<id>.xml"
		// pattern as uploadMpgFiles.
		if (entries != null) {
			String tripFileName = mpgFileName.replace("[]", tripId + "");
			this.uploadFile(tripFileName, XmlWriter.writeEntries(entries));
		}
	}

	public void uploadVehicle(ArrayList<Trip> trips) {
        // Stamped before writing, so the uploaded vehicle file carries the upload time that
        // getLastUpdated later returns.
        mpgData.stats.lastUpdated = new Date();
		this.uploadFile(vehicleFileName, XmlWriter.writeVehicle(trips, mpgData, this.context));
	}

	/**
	 * Static accessors like these reach the private fields from the anonymous callbacks above.
	 */
	static IGraphServiceClient getGraphClient(OneDriveManager oneDriveManager) {
		return oneDriveManager.graphClient;
	}

	static boolean isSaved(OneDriveManager oneDriveManager) {
		return oneDriveManager.saved;
	}

	static void setAccessToken(OneDriveManager manager, String token) {
		manager.accessToken = token;
	}

	static void setUserMail(OneDriveManager manager, String mail) {
		manager.userMail = mail;
	}

	static void setGraphClient(OneDriveManager manager, IGraphServiceClient client) {
		manager.graphClient = client;
	}

	static IAuthenticationProvider getAuthProvider(OneDriveManager oneDriveManager) {
		return oneDriveManager.createAuthProvider();
	}

	static ICallback getUserCallback(OneDriveManager manager) {
		return manager.userInfoCallback();
	}

	static void setUserName(OneDriveManager oneDriveManager, String displayName) {
		oneDriveManager.userName = displayName;
	}

	static void runUpload(OneDriveManager manager) {
		manager.uploadAll();
	}

	static void setSaved(OneDriveManager manager, boolean saved) {
		manager.saved = saved;
	}

	// Sets the last-in-trip and top-up flags of the given entries
	private void updateEntryFlags(ArrayList<FuelEntry> entries) {
		// Needs at least one entry. Top-up is taken from whether the last entry's quantity is 0
		// and set on every entry. An entry ends a trip when it is the last one or when its
		// quantity differs from the next entry's previous quantity: with quantities 40 then 35,
		// where the second has previous quantity 40, only the second is marked.
		boolean isTopUp = entries.get(entries.size() - 1).getQuantity() == 0;
		for (int n = 0; n < entries.size(); n++) {
			if (n == entries.size() - 1 ) {
				entries.get(n).setLastInTrip(true);
			} else if (entries.get(n).getQuantity() != entries.get(n + 1).getPreviousQuantity()){
				entries.get(n).setLastInTrip(true);
			}
			entries.get(n).setTopUp(isTopUp);
		}
	}

	public boolean isRemoteLoaded() {
		return remoteLoaded;
	}

	public boolean isLocalLoaded() {
		return localLoaded;
	}

	/**
	 * Does nothing without local trips; the first call creates the folder, whose callback then
	 * uploads, and later calls upload at once.
	 */
	public void initCloudStorage() {
		ArrayList<Trip> trips = store.getSortedTrips();
		if (trips != null && trips.size() > 0) {
			if (!remoteLoaded) {
				createAppFolder();
			} else {
				uploadAll();
			}
		}
	}

    void assignIdentifiers() {
        ArrayList<Trip> trips = TripManager.getInstance(context).getSortedTrips();
        int localMaxId = 0;
        if (trips != null && trips.size() > 0) {
            for(Trip trip: trips){
                if (trip.getTripId() > localMaxId) {
                    localMaxId = trip.getTripId();
                }
            }
        }

        // -1 marks "no imported trip seen"; the first trip sets both bounds.
        int importedMaxId = -1;
        int importedMinId = -1;
        for(int n = 0; n < mpgData.trips.size(); n++){
            if (n == 0) {
                importedMinId = importedMaxId = mpgData.trips.get(n).getTripId();
            } else {
                if (mpgData.trips.get(n).getTripId() > importedMaxId) {
                    importedMaxId = mpgData.trips.get(n).getTripId();
                }

                if (mpgData.trips.get(n).getTripId() < importedMinId) {
                    importedMinId = mpgData.trips.get(n).getTripId();
                }
            }

            ArrayList<FuelEntry> entries = mpgData.trips.get(n).getEntries();

            if (entries != null && entries.size() > 0) {
                FuelEntry lowestEntry = entries.get(0);
                int minSequence = lowestEntry.getSequence();
                int maxSequence = minSequence;
                for(FuelEntry entry: entries) {
                    if (entry.getSequence() > maxSequence) {
                        maxSequence = entry.getSequence();
                    }
                    if (entry.getSequence() < minSequence) {
                        minSequence = entry.getSequence();
                        lowestEntry = entry;
                    }
                }
                // An entry with sequence 0 moves to the end: sequences 0, 1, 2 give the lowest
                // entry sequence 3. Trips whose lowest sequence is above 0 keep theirs.
                if (minSequence == 0) {
                    maxSequence++;
                    lowestEntry.setSequence(maxSequence);
                }
            }
        }

        // When the local store's highest id reaches the lowest imported id, every imported trip
        // with an id at or below the local maximum is renumbered upward from the larger of both
        // maxima. Example: local ids 1..5 and imported 3, 4, 8 give a start of 8, so 3 becomes 9,
        // 4 becomes 10 and 8 is kept. With no imported trips importedMinId stays -1 and the loop has
        // nothing to do.
        if (localMaxId >= importedMinId) {
            int maxId = importedMaxId > localMaxId ? importedMaxId : localMaxId;
            for (Trip trip: mpgData.trips) {
                ArrayList<FuelEntry> entries = trip.getEntries();
                if (trip.getTripId() > localMaxId) {
                    // ignore
                } else {
                    trip.setTripId(++maxId);

                    if (entries != null && entries.size() > 0) {
                        // Entries are put in FuelEntry's natural order before they take the new
                        // trip id.
                        Collections.sort(entries);
                        for (FuelEntry entry: entries) {
                            entry.setTripId(maxId);
                        }
                    }
                }
                // Flags are recomputed for every imported trip in this branch, renumbered or kept;
                // a trip with no entry list makes requireNonNull throw.
                this.updateEntryFlags(Objects.requireNonNull(entries));
            }
        }
	}

	private void downloadConfigFile(ConfigFile file) {
		// Any value other than the first two maps to the fuel grade file.
		String filePath = remoteAppName + "/"
				+ (file == ConfigFile.PAYMENT_METHOD ? paymentFileName
				: file == ConfigFile.PETRO_NAME ? petroFileName
				: fuelFileName);
		graphClient.drive().root().itemWithPath(filePath)
				.content().buildRequest()
				.get(configDownloadCallback(file));
	}

	public AuthenticationCallback createAuthCallback(OneDriveManager driveManager, Activity activity) {
		return new AuthenticationCallback() {
			@Override
			public void onSuccess(IAuthenticationResult authenticationResult) {
				Log.d("AUTH", "Login success");
                /* get an access token you can use as an Authorization Bearer  header */
				setAccessToken(OneDriveManager.this, authenticationResult.getAccessToken());
				setGraphClient(OneDriveManager.this, GraphServiceClient.builder()
						.authenticationProvider(getAuthProvider(OneDriveManager.this))
						.buildClient());
				useStubServer(getGraphClient(OneDriveManager.this));
				// The pending flag is cleared on success and on errors that are not retried; a
				// cancel leaves it as it was.
				store.getStats().setSignInPending(false);
                /* get the user name */
				getGraphClient(OneDriveManager.this).me().buildRequest().get(getUserCallback(OneDriveManager.this));
				if (listener != null) {
					listener.onSignInResult(true);
				}
				downloadVehicle(true);
			}

			@Override
			public void onError(MsalException exception) {
				// A need for user interaction, or a client error whose code mentions no current
				// account, restarts interactive sign-in; other client and service errors report
				// failure, and other MsalException types report nothing.
				if (exception instanceof MsalUiRequiredException) {
					Log.d("AUTH", "Interactive login required");
					acquireTokenInteractive(activity);
				} else if (exception instanceof MsalClientException) {
					if (exception.getErrorCode().contains("no_current_account")) {
						acquireTokenInteractive(activity);
					} else {
						store.getStats().setSignInPending(false);
						if (listener != null) {
							listener.onSignInResult(false);
						}
					}
				} else if (exception instanceof MsalServiceException) {
					/* Exception when communicating with the auth server */
					store.getStats().setSignInPending(false);
					if (listener != null) {
						listener.onSignInResult(false);
					}
				}
			}

			@Override
			public void onCancel() {
				/* user canceled the dialog */
				Log.d("AUTH", "Authentication canceled");
			}
		};
	}

    public Date getLastUpdated() {
        // Falls back to the default date only when no MpgData exists.
        return this.mpgData != null ? mpgData.stats.lastUpdated : BackupUtils.getDefaultDate();
    }

	/**
	 * The three selection files count only for a remote sync.
	 */
	public int getTotalCount(boolean remote) {
		// With every download succeeding, a remote sync makes this many onLoadComplete calls, e.g.
		// 3 + 5 for five trips.
		int n = remote ? 3 /* prefs files */ : 0;
		if (mpgData != null) {
			return n + mpgData.trips.size();
		} else{
			return n;
		}
	}

	/**
	 * Every method receives whether its step succeeded; setListener keeps one listener at a time,
	 * and with none set the results are dropped.
	 */
	public interface SyncListener {
        public void onLoadComplete(boolean result);
        public void onVehicleLoaded(boolean result);
        public void onOldFormatDataFound(boolean result);
        public void onDownloadComplete(boolean result);
        public void onOldFormatDataDownloaded(boolean result);
        public void onSaved(boolean result);
        public void onUserInfo(boolean result);
        public void onSignInResult(boolean result);
        public void onFileUploaded(boolean result);
        public void onUploadComplete(boolean result);
	}

}
