package app.trips;

import android.content.Context;

import app.db.RefillDao;
import app.db.VehicleDao;

import ui.TripSelection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

/**
 * Singleton holding the loaded trips and shared helpers (fuel units,
 * Preferences, Storage, and Settings). Trip records are persisted through
 * {@link app.db.VehicleDao} and their entries through
 * {@link app.db.RefillDao}; the class also tracks the currently
 * selected vehicle.
 */
public class TripManager {

    /**
     * Only the first context passed to getInstance is kept; later calls ignore their argument.
     */
    private static TripManager instance;

    private final Context context;
    private ArrayList trips;

    private final VehicleDao vehicleDao;
    private final RefillDao refillDao;

    private FuelUnits stats;
    private Settings settings;
    private final Preferences preferences;
    private final Storage storage;

    private TripManager(Context context) {
        this.context = context;
        this.stats = new FuelUnits(context);
        this.settings = Settings.get(context);
        this.preferences = Preferences.get(context);
        this.storage = Storage.get(context);
        vehicleDao = new VehicleDao(context);
        refillDao = new RefillDao(context);
        // Trips load during construction, so getInstance always returns a populated list when
        // storage has rows.
        reload();
    }

    /**
     * Lazily instantiates the process-wide trip database using the provided context.
     *
     * @return singleton instance of {@code TripManager}
     */
    public static TripManager getInstance(Context context) {

        if (instance == null) {
            instance = new TripManager(context);
        }
        return instance;
    }

    /**
     * Reloads the trips from storage.
     */
    private void reload() {
        trips = vehicleDao.getVehicles(2);
    }

    /**
     * Adds a trip and optionally promotes it to the selected entry.
     */
    public void addTrip(boolean active, String name, String label, String fuelType, String comment, String reg, double distance) {
        Trip trip = new Trip(active, name, label, fuelType, comment, reg, distance, context);

        // The insert comes first so the new id is known; the deactivation loop skips the new trip
        // by that id.
        long tripId = vehicleDao.insertVehicle(trip);
        trip.setTripId((int)tripId);
        trips.add(trip);

        // Keeps at most one active trip among the rows written here.
        if(active) {

            for (Trip tempTrip : (ArrayList<Trip>)trips) {
                if(tempTrip.getTripId() != trip.getTripId() && tempTrip.isActive()) {
                    tempTrip.setActive(false);
                    vehicleDao.updateVehicle(tempTrip);
                }
            }
        }
    }

    public void importTrips(ArrayList trips) {
        for (Trip trip : (ArrayList<Trip>)trips) {
            // The trip and its entries take the id that storage assigned.
            trip.setTripId((int) vehicleDao.insertVehicle(trip));
            if(trip.getEntries() != null && trip.getEntries().size() > 0) {
                for(FuelEntry entry : (ArrayList<FuelEntry>)trip.getEntries()) {
                    entry.setTripId(trip.getTripId());
                    refillDao.insertRefill(entry);
                }
                // Reloads the stored entries under the assigned id.
                trip.loadEntries(context);
            }
            this.trips.add(trip);
        }
    }

    public void clearTrips() {
        // The iterator's remove avoids ConcurrentModificationException. Each trip's entries are
        // deleted before its vehicle row.
        for (Iterator<Trip> it = trips.iterator(); it.hasNext(); ) {
            Trip currentTrip = it.next();
            refillDao.deleteRefillsByVehicle(currentTrip.getTripId());
            vehicleDao.deleteVehicle(currentTrip.getTripId());
            it.remove();
        }
    }

    /**
     * Removes the trip with {@code tripId} together with its entries.
     */
    public void deleteTrip(int tripId) {
        Trip trip = findTripById(tripId);
        // An unknown id leaves the list unchanged, but the storage deletes by id still run.
        trips.remove(trip);

        refillDao.deleteRefillsByVehicle(tripId);
        vehicleDao.deleteVehicle(tripId);
    }

    public FuelUnits getStats() {
        return stats;
    }

    public Storage getStorage() {
        return storage;
    }

    public Settings getSettings() {
        return settings;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public Trip getSelectedTrip() {
        int selected = getSelectedIndex();
        Trip selectedTrip = null;
        if(selected >= 0){
            selectedTrip = (Trip) trips.get(selected);
            // Has side effects: it may load entries for the current fuel mode, and it always
            // recomputes stats.
            selectedTrip.selectMode(stats.fuelMode);
            selectedTrip.recalculateStats();
        }
        return selectedTrip;
    }

    /**
     * Returns index of selected trip, defaulting to the first trip if none active.
     */
    public int getSelectedIndex() {
        int selected = -1;
        boolean set = false;

        if(trips != null && trips.size() > 0) {
            for (int i = 0; i < trips.size(); i++) {
                if(((Trip) trips.get(i)).isActive()) {
                    selected = i;
                    set = true;
                    break;
                }
            }

            // With no active trip, the first one is marked active in memory only; nothing is
            // written to storage.
            if(!set) {
                selected = 0;
                ((Trip) trips.get(0)).setActive(true);
            }
        }
        return selected;
    }

    /**
     * Returns the currently active trip entity, if any.
     */
    public Trip getActiveTrip() {
        int selected = getSelectedIndex();
        return selected >= 0 ? (Trip)trips.get(selected) : null;
    }

    /**
     * Retrieves the trip at a particular index if available.
     */
    public Trip getTripAt(int index) {
        // A negative or out-of-range index returns null instead of throwing.
        return trips != null && trips.size() > index && index >= 0 ? (Trip)trips.get(index) : null;
    }

    /**
     * Looks up a trip by its identifier.
     *
     * @param tripId identifier used by storage
     * @return matching trip or {@code null} if not found
     */
    public Trip findTripById(int tripId) {
        if(trips != null) {
            for (int i = 0; i < trips.size(); i++) {
                if (((Trip) trips.get(i)).getTripId() == tripId) {
                    return ((Trip) trips.get(i));
                }
            }
        }
        return null;
    }

    public ArrayList<Trip> getSortedTrips() {
        // Sorts the shared list in place by name, which throws if any name is null.
        Collections.sort(trips);
        return trips;
    }

    /**
     * Materialises the list of trip names and current selection.
     */
    public TripSelection getSelection() {
        TripSelection selection = null;

        if(instance != null) {
            boolean set = false;
            int selected = 0;
            ArrayList names = new ArrayList();
            for(int i = 0; i < trips.size(); i++) {
                // There is no break, so the last active trip wins here, while getSelectedIndex
                // takes the first.
                if(((Trip) trips.get(i)).isActive()) {
                    selected = i;
                    set = true;
                }
                names.add(((Trip) trips.get(i)).getName());
            }
            if(!set && trips.size() > 0) {
                ((Trip) trips.get(selected)).setActive(true);
            }

            selection = new TripSelection(names, selected);
        }

        return selection;
    }

    /**
     * Creates an {@link java.util.ArrayList} containing all trip names
     * currently loaded.
     */
    public ArrayList getTripNames() {
        // Returns null, not an empty list, when no trips are loaded.
        ArrayList names = null;

        if(instance != null && trips != null && trips.size() > 0) {
            names = new ArrayList();

            for (Trip trip : (ArrayList<Trip>) trips) {
                names.add(trip.getName());
            }
        }
        return names;
    }

    /**
     * Checks if a trip with the supplied name already exists.
     */
    public boolean hasTripNamed(String nameCandidate, boolean skipSelf, int tripId) {
        boolean found = false;

        for(Trip trip: (ArrayList<Trip>) trips) {
            // skipSelf lets a trip keep its own name when renamed. The comparison is
            // case-sensitive.
            if(skipSelf) {
                if (trip.getTripId() != tripId && trip.getName().compareTo(nameCandidate) == 0) {
                    found = true;
                    break;
                }
            }
            else {
                if (trip.getName().compareTo(nameCandidate) == 0) {
                    found = true;
                    break;
                }
            }
        }

        return found;
    }


    /**
     * Replaces the current dataset with a new list and persists it.
     */
    public synchronized void replaceTrips(ArrayList trips) {
        // Clears the currently loaded trips and their stored rows before inserting the new set.
        clearTrips();

        this.trips = trips;
        for (Trip trip : (ArrayList<Trip>)trips) {
            vehicleDao.insertVehicle(trip);
            if(trip.getEntries() != null && trip.getEntries().size() > 0) {
                for(FuelEntry entry : (ArrayList<FuelEntry>)trip.getEntries()) {
                    refillDao.insertRefill(entry);
                }
            }
        }
        // Replaces the passed list with the stored rows, so the in-memory trips carry the ids
        // storage assigned.
        reload();
    }

    /**
     * Replaces the shared fuel units helper and refreshes it.
     */
    public void setStats(FuelUnits fuelStats) {
        this.stats = fuelStats;
        // Refreshes the new helper after it is assigned, so later reads see current settings.
        this.stats.refresh();
    }

    /**
     * Updates activation state for every trip so that exactly one row matches
     * {@code selection} and persists the change.
     */
    public void selectTrip(int selection) {
        // Only rows whose flag changes are written. An index outside the range deactivates every
        // trip.
        for(int i = 0; i < trips.size(); i++) {
            if(i == selection) {
                if (!((Trip) trips.get(i)).isActive()) {
                    ((Trip)trips.get(i)).setActive(true);
                    vehicleDao.updateVehicle((Trip)trips.get(i));
                }
            }
            else {
                if (((Trip) trips.get(i)).isActive()) {
                    ((Trip)trips.get(i)).setActive(false);
                    vehicleDao.updateVehicle((Trip)trips.get(i));
                }
            }
        }
    }

    /**
     * Persists updated trip metadata and marks it as completed if requested.
     */
    public void updateTrip(int tripId, boolean active, String name, String label, String fuelType, String comment, String registration, double distance, int done) {
        for (int t = 0; t < trips.size(); t++) {
            Trip trip = (Trip) trips.get(t);

            if (trip.getTripId() == tripId) {
                trip.setActive(active);
                trip.setName(name);
                trip.setLabel(label);
                trip.setFuelType(fuelType);
                trip.setComment(comment);
                trip.setRegistration(registration);
                trip.setDistance(distance);
                // The end date is reset to now on every update.
                trip.setEndDate(new Date());
                // Any value other than 1 leaves done unchanged, so this method never clears it.
                if (done == 1)
                    trip.setDone(true);
                vehicleDao.updateVehicle(trip);
                break;
            }
        }
    }
}
