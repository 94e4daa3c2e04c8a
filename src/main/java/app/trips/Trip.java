package app.trips;

import android.content.Context;
import android.text.format.DateUtils;

import app.db.RefillDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * Domain model representing a single vehicle and its metadata. Stores
 * identity, user-defined labels, vehicle characteristics, persistence
 * identifiers, and the most recently calculated statistics bundle.
 *
 * Lifecycle roles:
 * - **Aggregate root**: Owns the list of {@link FuelEntry} instances
 *   (newest first) and exposes higher-level mutations (add, update,
 *   delete) that persist to the
 *   {@link app.db.RefillDao} and refresh in-memory state.
 * - **Metadata container**: Captures display names, registration, fuel type,
 *   comments, and active/done flags.
 * - **Statistics provider**: Maintains a {@link TripStats} instance containing
 *   cached aggregates. {@link #recalculateStats()} iterates the entry list
 *   (oldest first) to compute totals, averages, and consumption using the
 *   active {@link FuelUnits} configuration.
 */
public class Trip implements Serializable, Comparable {
    /**
     * Kept newest first; indexAt, findEntryPair and findEntryAt depend on that order, and
     * recalculateStats walks it from the end.
     */
    private ArrayList entries;
    public boolean pinned;
    public TripStats stats;
    boolean active;
    boolean flagged;
    String name;
    String label;
    String fuelType;
    String comment;
    String registration;
    double distance;

    Date startDate;
    Date endDate;

    int fuelMode;
    boolean done;
    int tripId;

    private final Context context;
    private RefillDao refillDao;

    public static class TripStats implements Serializable {

        public double totalFuel;
        public double totalCost;
        public int entryCount;
        public double avgFillUpCost;
        public double totalDistance;
        public double averageDistance;
        public double averageConsumption;
        public long avgFillUpFrequency;
        public double lastPrice;
        public double lastConsumption;
        public double averagePrice;
        public double averageCost;
        public double bestConsumption;
        public double worstConsumption;
        public int reserved;
        public double avgDistancePerDay;
        public double avgMpgLastMonth;
        public double avgGallonsPerFillUp;
        public double overallDuration;
        public double avgMonthlyFillUpCost;
        public long overallDurationDays;

    }

    public static class EntryPair {

        public final FuelEntry next;
        public final FuelEntry previous;

        public EntryPair(FuelEntry previous, FuelEntry next) {
            this.previous = previous;
            this.next = next;
        }

    }

    /**
     * Creates an empty trip that uses {@code context} for persistence.
     */
    public Trip(Context context)  {
        startDate = Calendar.getInstance().getTime();
        endDate = Calendar.getInstance().getTime();
        active = false;
        flagged = false;
        name = null;
        label = null;
        fuelType = null;
        comment = null;
        registration = null;
        distance = 0;
        tripId = 0;
        done = false;
        this.context = context;
        // Any mode other than -100 differs from this value, so the first selectMode call on a trip
        // built this way always loads entries.
        fuelMode = -100;
    }

    /**
     * Builds a trip with the supplied metadata fields and recomputes statistics immediately.
     */
    public Trip(boolean active, String name, String label, String fuelType, String comment, String registration, double distance, Context context) {

        this.active = active;
        this.name = name;
        this.label = label;
        this.fuelType = fuelType;
        this.comment = comment;
        this.registration = registration;
        this.distance = distance;
        startDate = Calendar.getInstance().getTime();
        endDate = Calendar.getInstance().getTime();
        flagged = false;
        tripId = 0;
        this.context = context;
        // As in the other constructor, the first selectMode call always loads entries.
        fuelMode = -100;

        // With no entries loaded yet, this only leaves an all-zero stats object. Reading the units
        // also creates the TripManager singleton if it does not exist.
        recalculateStats();
    }

    /** Compares trips by name. */
    @Override
    public int compareTo(Object trip) {
        return compareByName((Trip)trip);
    }

    /** Recomputes derived metrics from the entry list. */
    public void recalculateStats() {

        // Replaced before the empty check, so an empty or null list yields all-zero stats rather
        // than stale ones.
        stats = new TripStats();

        FuelUnits units = TripManager.getInstance(context).getStats();

        // Typed view of the raw entry list
        ArrayList<FuelEntry> entries = this.entries;

        if(entries == null || entries.isEmpty()) return;

        int size = entries.size();

        double kmSum, avgSum, avgCnt;
        kmSum = avgSum = avgCnt = 0;
        double max, min;
        max = min = -1;

        double distanceDiff;
        double amountSum, costSum, priceSum;
        amountSum = costSum = priceSum = 0;
        double groupAmountSum, groupCostSum;
        groupAmountSum = groupCostSum = 0;
        int partialCount = 0;
        int fullIndex = -1;
        int groupEndIndex;
        long timeDiff = 0;

        int startIndex, endIndex;

        boolean priceAssigned = false;

        // Entries are ordered newest first, so walk from the oldest one
        for(int index = size - 1; index >= 0; ) {
            if(!entries.get(index).isFull()) {

                // Only the oldest non-full entry adds its own figures here. Later group starts
                // were already counted by the inner loop as the previous group's closing entry.
                if(!priceAssigned) {
                    costSum += entries.get(index).getPrice() * entries.get(index).getLiters();
                    amountSum += entries.get(index).getLiters();
                    priceSum += entries.get(index).getPrice();
                    priceAssigned = true;
                }

                // The newest entry has nothing newer to pair with.
                if(index == 0) {
                    break;
                }

                startIndex = index;
                double cost, amount;
                distanceDiff = cost = amount = 0;
                // The inner loop resets only index i + 1, so entry 0 is cleared here.
                entries.get(0).consumption = 0;
                entries.get(0).costPerDistance = 0;
                entries.get(0).distanceDelta = 0;
                int i;

                for(i = startIndex - 1; i >= 0; i--) {
                    cost += (entries.get(i).getPrice() * entries.get(i).getLiters());
                    amount += entries.get(i).getLiters();
                    priceSum += entries.get(i).getPrice();
                    entries.get(i + 1).consumption = 0;
                    entries.get(i + 1).costPerDistance = 0;
                    // The delta is stored on the older entry of each pair. For example, odometers
                    // of 1000 (older) and 1450 (newer) give 450.
                    entries.get(i + 1).distanceDelta = entries.get(i).getOdometer() - entries.get(i + 1).getOdometer();
                    distanceDiff += entries.get(i + 1).distanceDelta;
                    // Seconds, accumulated across all groups, and divided later into days.
                    timeDiff += (entries.get(i).getDate().getTime() - entries.get(i + 1).getDate().getTime()) / 1000;

                    if(i == 0) break;
                    // The first entry that is not full, or is partial, closes the group and is
                    // included in its totals.
                    if(!entries.get(i).isFull() || entries.get(i).isPartial()) {
                        break;
                    }
                }
                endIndex = i;

                // Consumption is set only when the closing entry is neither partial nor full. A
                // run that ends at index 0 on a full entry goes to the plain totals instead.
                if(!entries.get(i).isPartial() && !entries.get(i).isFull()) {
                    double consumption;
                    double kmVal, amVal;
                    // kmVal and amVal are the numerator and denominator of the chosen unit. For
                    // litres per 100 km, 40 L over 500 km gives 100 * 40 / 500 = 8.
                    if(units.consumptionUnit == FuelUnits.ConsumptionUnit.LITER_PER_100KM) {
                        kmVal = 100 * units.litersOf(amount);
                        amVal = units.kmOf(distanceDiff);
                    }
                    else if(units.consumptionUnit == FuelUnits.ConsumptionUnit.KM_PER_LITER) {
                        // For example, 500 km on 40 L gives 12.5.
                        kmVal = units.kmOf(distanceDiff);
                        amVal = units.litersOf(amount);
                    }
                    else if(units.consumptionUnit == FuelUnits.ConsumptionUnit.MILE_PER_UK_GALLON) {
                        kmVal = units.milesOf(distanceDiff);
                        amVal = units.ukGallonsOf(amount);
                    }
                    else if(units.consumptionUnit == FuelUnits.ConsumptionUnit.MILE_PER_US_GALLON) {
                        kmVal = units.milesOf(distanceDiff);
                        amVal = units.usGallonsOf(amount);
                    }
                    else {
                        // Any other unit uses the stored values without conversion.
                        kmVal = distanceDiff;
                        amVal = amount;
                    }

                    // This is a double division, so an amount of zero gives Infinity or NaN
                    // instead of throwing.
                    consumption = kmVal / amVal;

                    // Covers startIndex down to endIndex + 1, so the closing entry keeps its own
                    // values. costPerDistance is cost per distance; for example, 60 over 500 km gives
                    // 0.12.
                    for(i = startIndex; i > endIndex; i--) {
                        entries.get(i).consumption = consumption;
                        entries.get(i).costPerDistance = cost / distanceDiff;
                        // Counted once per entry, so averageConsumption weights each group by its
                        // entry count, not by its distance.
                        avgSum += entries.get(i).consumption;
                        avgCnt++;
                    }

                    // -1 marks that no group has been closed yet.
                    if(max == -1 && min == -1) {
                        max = entries.get(startIndex).consumption;
                        min = entries.get(startIndex).consumption;
                    }

                    if(entries.get(startIndex).consumption > max) {
                        max = entries.get(startIndex).consumption;
                    }

                    if(entries.get(startIndex).consumption < min) {
                        min = entries.get(startIndex).consumption;
                    }

                    // Kept apart from costSum and amountSum and added to them only when the totals
                    // are built.
                    groupCostSum += cost;
                    groupAmountSum += amount;
                    kmSum += distanceDiff;
                    // The newest closed group ends up here, and lastConsumption reads from it.
                    fullIndex = startIndex;

                } else {
                    // A span that is not closed still counts towards fuel and cost, but not
                    // towards consumption.
                    costSum += cost;
                    amountSum += amount;
                    if(entries.get(i).isPartial()) {
                        partialCount++;
                    }
                }
                // The closing entry becomes the start of the next outer step.
                index = i;
            }
            else {
                // A full entry is handled alone, and the walk moves one entry newer.
                groupEndIndex = index - 1;

                entries.get(index).consumption = 0;
                entries.get(index).costPerDistance = 0;
                costSum += (entries.get(index).getPrice() * entries.get(index).getLiters());
                amountSum += entries.get(index).getLiters();
                priceSum += entries.get(index).getPrice();

                // Distance is added only when a next newer entry exists and is not partial.
                if(groupEndIndex >= 0) {
                    if(!entries.get(groupEndIndex).isPartial()) {
                        kmSum += entries.get(groupEndIndex).getOdometer() - entries.get(index).getOdometer();
                        long difference = (entries.get(groupEndIndex).getDate().getTime() - entries.get(index).getDate().getTime()) / 1000;
                        timeDiff += difference;
                    }
                }
                if(entries.get(index).isPartial()) {
                    partialCount++;
                }

                // At index 0 this becomes -1, which ends the loop.
                index = groupEndIndex;
            }


        }
        if(size >= 1) {
            int last = entries.size() - 1;
            // Newest odometer minus oldest, regardless of grouping. For example, 12000 - 10000 =
            // 2000.
            this.stats.totalDistance = entries.get(0).getOdometer() - entries.get(last).getOdometer();
        }

        // The divisor below becomes entryCount minus the partial count minus 1. For example, 5
        // entries with 1 partial divide kmSum by 3.
        partialCount += 1;
        this.stats.entryCount = entries.size();
        this.stats.totalFuel = amountSum + groupAmountSum;
        this.stats.totalCost = costSum + groupCostSum;
        this.stats.reserved = 0;

        if(this.stats.entryCount > 0) {
            // Holds cost per entry: total cost divided by the number of entries.
            this.stats.avgFillUpCost = this.stats.totalCost / this.stats.entryCount;
            if(this.stats.entryCount > 1) {
                // Average whole days between consecutive entries, with integer division
                // throughout. For example, 30 days across 4 entries gives 10.
                this.stats.avgFillUpFrequency = (timeDiff / 86400)/(this.stats.entryCount - 1);
            }
            if (this.stats.entryCount - partialCount > 0) {
                this.stats.averageDistance = kmSum / (this.stats.entryCount - partialCount);

            }
        }
        this.stats.averageConsumption = avgCnt > 0 ? avgSum/avgCnt : 0;

        this.stats.lastPrice = entries.get(0).getPrice();
        // -1 when no group was closed.
        this.stats.lastConsumption = fullIndex >= 0 ? entries.get(fullIndex).consumption : -1;

        // For litres per 100 km a lower value is better, so best is the minimum; every other unit
        // prefers the maximum. Both stay -1 when no group was closed.
        this.stats.bestConsumption = units.consumptionUnit == FuelUnits.ConsumptionUnit.LITER_PER_100KM ? min : max;
        this.stats.worstConsumption = units.consumptionUnit == FuelUnits.ConsumptionUnit.LITER_PER_100KM ? max : min;

        // entryCount is at least 1 here, because the empty list returned early.
        this.stats.averagePrice = priceSum / this.stats.entryCount;
        // Price divided by consumption. For example, a price of 1.5 at 12.5 km per litre gives
        // 0.12 per km.
        this.stats.averageCost = avgCnt > 0 ? (this.stats.averagePrice / this.stats.averageConsumption) : 0;

        // The Stats tab's other figures: the days from the oldest to the newest entry, that span
        // in 30-day months, the distance per day and cost per month over it, the fuel per entry,
        // and the average consumption of the entries dated within the last month.
        this.stats.overallDurationDays = (entries.get(0).getDate().getTime() - entries.get(size - 1).getDate().getTime()) / DateUtils.DAY_IN_MILLIS;
        this.stats.overallDuration = this.stats.overallDurationDays / 30.0;
        this.stats.avgDistancePerDay = this.stats.overallDurationDays > 0 ? this.stats.totalDistance / this.stats.overallDurationDays : 0;
        this.stats.avgMonthlyFillUpCost = this.stats.overallDuration > 0 ? this.stats.totalCost / this.stats.overallDuration : 0;
        this.stats.avgGallonsPerFillUp = this.stats.totalFuel / this.stats.entryCount;
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        double monthSum = 0;
        int monthCount = 0;
        for (FuelEntry entry : entries) {
            if (entry.consumption > 0 && entry.getDate().after(monthAgo.getTime())) {
                monthSum += entry.consumption;
                monthCount++;
            }
        }
        this.stats.avgMpgLastMonth = monthCount > 0 ? monthSum / monthCount : 0;
    }

    /** Sets the start date recorded for the trip. */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /** Updates the user-facing label. */
    public void setLabel(String label) {
        this.label = label;
    }

    /** Assigns the nominal distance for the trip. */
    public void setDistance(double distance) {
        this.distance = distance;
    }

    /** Stores the vehicle registration string. */
    public void setRegistration(String registration) {
        this.registration = registration;
    }

    /** Updates the descriptive fuel type classification. */
    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    /** Records the trip end date. */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEntries(ArrayList entries) {
        this.entries = entries;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setTripId(int id) {
        this.tripId = id;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    /** Adds a new fuel entry to the trip and persists it to storage. */
    public void addEntry(int id, boolean valid, double startOdo, double endOdo,double gasPrice, double quantity, FuelUnits.Category fuelUnit, boolean missedRefill, boolean fullTank, Date date, String notes, int paymentMethodId, int petrolNameId, int fuelGradeId) {
        FuelEntry entry = new FuelEntry(id, this.tripId, valid, startOdo, endOdo, gasPrice, quantity, fuelUnit, missedRefill, fullTank, date, notes, paymentMethodId, petrolNameId, fuelGradeId, false);

        // Requires refillDao and entries, which are set by selectMode or loadEntries. The id the
        // DAO returns replaces the id passed in.
        long entryId = refillDao.insertRefill(entry);
        entry.setId((int) entryId);

        // Keeps the list newest first. With dates [10, 7, 3], a new date of 8 gives index 1, so
        // the list becomes [10, 8, 7, 3].
        int insertionIndex = indexAt(date);
        entries.add(insertionIndex, entry);
        recalculateStats();
    }

    /**
     * Updates an existing fuel entry identified by id and refreshes persistence.
     */
    public void updateEntry(int id, boolean valid, double startOdo, double endOdo, double gasPrice, double quantity, FuelUnits.Category fuelUnit, boolean missedRefill, boolean fullTank, Date date, String notes, int paymentMethodId, int petrolNameId, int fuelGradeId) {

        for(FuelEntry entry : (ArrayList<FuelEntry>)this.entries) {
            if(entry.getId() == id) {
                entry.setValid(valid);
                entry.setStartOdo(startOdo);
                entry.setEndOdo(endOdo);
                entry.setGasPrice(gasPrice);
                entry.setQuantity(quantity);
                entry.setFuelUnit(fuelUnit);
                entry.setPartial(missedRefill);
                entry.setMissed(fullTank);
                entry.setDate(date);
                entry.setNote(notes);
                entry.setPaymentMethodId(paymentMethodId);
                entry.setPetrolNameId(petrolNameId);
                entry.setFuelGradeId(fuelGradeId);
                entry.setModified(true);
                refillDao.updateRefill(entry);
                // Resorts using FuelEntry's ordering because the date may have changed. The loop
                // must break straight after sorting, since continuing to iterate a sorted
                // ArrayList can throw ConcurrentModificationException.
                Collections.sort(entries);
                recalculateStats();
                break;
            }
        }
    }

    /** Case-sensitive comparison of trip names. */
    public int compareByName(Trip other) {
        // Throws NullPointerException if this trip's name is null.
        return this.getName().compareTo(other.getName());
    }

    public String getName() {
        return name;
    }

    /** Removes the entry at {@code entryIndex} from persistence and memory. */
    public void removeEntry(int entryIndex) {
        // Stats are not recalculated here; callers must call recalculateStats themselves.
        FuelEntry entry = (FuelEntry) entries.get(entryIndex);
        entries.remove(entry);
        refillDao.deleteRefill(entry.id);
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * Returns the amount of the first (newest) entry,
     * loading entries lazily when necessary.
     */
    public double getFirstValue() {
        if(getEntries() == null) {
            // loadEntries does nothing while tripId is 0, so an unsaved trip returns 0.
            loadEntries(context);
        }
        ArrayList entries = getEntries();
        if(entries == null || entries.size() <= 0) return 0;
        return ((FuelEntry)entries.get(0)).startOdo;
    }

    /** Returns the user-defined label. */
    public String getLabel() {
        return label;
    }

    public double getDistance() {
        return distance;
    }

    public String getRegistration() {
        return registration;
    }

    public String getFuelType() {
        return fuelType;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * Finds the newest entry at or before {@code date} together with the entry
     * that follows it; if {@code date} precedes all entries, only the oldest
     * entry is returned as the next one.
     */
    public EntryPair findEntryPair(Date date) {
        FuelEntry currentEntry;
        FuelEntry nextEntry;

        if(entries == null || entries.size() <= 0)
            return null;

        // A date older than every entry gives a pair with no previous entry and the oldest entry as
        // next.
        if(date.compareTo(((FuelEntry) entries.get(entries.size() - 1)).getDate())<0) {
            return new Trip.EntryPair(null, (FuelEntry)entries.get(entries.size() - 1));
        }

        for (int i = 0; i < entries.size(); i++) {
            if (((FuelEntry) entries.get(i)).getDate().compareTo(date) <= 0) {

                currentEntry = (FuelEntry) entries.get(i);
                // The second element is the next newer entry, or null when the match is the newest
                // one.
                nextEntry = --i >= 0 ? (FuelEntry) entries.get(i) : null;
                return new EntryPair(currentEntry, nextEntry);
            }
        }
        return null;
    }

    /** Returns the entry at or immediately preceding {@code date}. */
    public FuelEntry findEntryAt(Date date) {

        if(entries == null || entries.size() <= 0)
            return null;

        for (int i = 0; i < entries.size(); i++) {
            if (((FuelEntry) entries.get(i)).getDate().compareTo(date) <= 0) {

                return (FuelEntry) entries.get(i);
            }
        }
        return null;
    }

    /** Returns the index of the first entry dated at or before {@code date}, or the size if none. */
    public int indexAt(Date date) {
        if(entries == null || entries.size() <= 0)
            return 0;

        for (int i = 0; i < entries.size(); i++) {
            if (((FuelEntry) entries.get(i)).getDate().compareTo(date) <= 0) {
                return i;
            }
        }
        return entries.size();
    }

    public ArrayList getEntries() {
        return entries;
    }

    public int getTripId() {
        return tripId;
    }

    public String getComment() {
        return comment;
    }

    public boolean isOlderThan(int months) {
        // Requires refillDao to be set. For example, months = 3 compares against the date three
        // months before now.
        Date firstEntry = refillDao.getFirstRefillDate(tripId);

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH,(months * -1));
        Date compareDate = calendar.getTime();
        return firstEntry.before(compareDate);
    }

    public boolean isDone() {
        return done;
    }

    public boolean isActive() {
        return active;
    }

    /** Loads entries from persistence filtered by the provided fuel mode. */
    public void selectMode(int fuelMode) {
        if(refillDao == null)
            refillDao = new RefillDao(context);
        // Reloads only when the mode changes, so a repeated call keeps the same list instance.
        if(fuelMode != this.fuelMode) {
            this.fuelMode = fuelMode;
            entries = refillDao.getRefills(tripId, fuelMode);
        }
    }

    /** Loads all entries from persistence regardless of fuel mode. */
    public void loadEntries(Context context) {
        if(refillDao == null)
            refillDao = new RefillDao(context);
        // tripId 0 means the trip was never stored, and entries are left as they are.
        if(tripId != 0) {
            // -1 requests entries of every mode.
            entries = refillDao.getRefills(tripId, -1);
        }
    }
}
