/*
 * Carries one refill row between RefillDao, the refill form and Trip. Trip sorts entries newest
 * first through compareTo and fills the public consumption, costPerDistance and distanceDelta
 * fields in recalculateStats. The stored fields hold column values, and the many getters and
 * setters are aliases over them: getVolume, getLiters and getGallons all return the same number,
 * whatever fuelUnit is. The modified, sequence, lastInTrip and topUp flags are not constructor
 * arguments; they start as false or 0 until their setters run.
 */
package app.trips;

import java.io.Serializable;
import java.util.Date;

/**
 * One refill of a vehicle. The constructor takes the values in the order of RefillDao.getRefills
 * and Trip.addEntry; Trip.updateEntry's setters take them in the same positions. Several callers
 * name one value differently, so a value may have more than one getter (noted at each field).
 */
public class FuelEntry implements Serializable, Comparable {

    /** refillId */
    int id;
    /** vehicleId: getVehicleId, setTripId */
    int vehicleId;
    /** true when built by the form, false when read from the database: isValid, setValid */
    boolean valid;
    /** startOdo, the odometer of the previous refill as the form passed it: getStartOdo, setStartOdo */
    double startOdo;
    /** endOdo, the odometer at this refill: getEndOdo, getOdometer, setEndOdo */
    double endOdo;
    /** gasPrice, the price per volume unit: getGasPrice, getPrice, setGasPrice */
    double gasPrice;
    /** quantity, the volume filled: getQuantity, getVolume, getLiters, getGallons, setQuantity */
    double quantity;
    /** fuelUnit: getFuelUnit, setFuelUnit */
    FuelUnits.Category fuelUnit;
    /** partialRefill column, the form's missed-refill check: isPartialRefill, isMissedRefill, setPartial */
    boolean missedRefill;
    /** missedPreviousRefill column, the form's full-tank check: isMissedPreviousRefill, isFullTank, setMissed */
    boolean fullTank;
    /** refillDate: getRefillDate, getDate, setDate */
    Date date;
    /** notes: getNotes, setNote */
    String notes;
    /** paymentMethodId, from Settings: getPaymentMethodId, getFuelTypeId, setPaymentMethodId */
    int paymentMethodId;
    /** petrolNameId, from Preferences: getPetrolNameId, setPetrolNameId */
    int petrolNameId;
    /** fuelGradeId, from Storage: getFuelGradeId, getStationId, setFuelGradeId */
    int fuelGradeId;
    /** hideOdo: isHideOdo, isVolumeHidden */
    boolean hideOdo;

    boolean modified;
    int sequence;
    boolean lastInTrip;
    boolean topUp;

    /*
     * Set by Trip.recalculateStats.
     */
    /** in the set consumption unit; 0 when this refill starts no closed group */
    public double consumption;
    /** cost per distance of the group */
    public double costPerDistance;
    /** distance to the next newer refill; 0 on the newest */
    public double distanceDelta;

    /**
     * The argument order follows the refill table's columns from refillId through hideOdo, with
     * valid inserted third. Swapping two adjacent doubles, such as startOdo and endOdo, still
     * compiles but stores the two values crosswise.
     */
    public FuelEntry(int id, int vehicleId, boolean valid, double startOdo, double endOdo,
                     double gasPrice, double quantity, FuelUnits.Category fuelUnit,
                     boolean missedRefill, boolean fullTank, Date date, String notes,
                     int paymentMethodId, int petrolNameId, int fuelGradeId, boolean hideOdo) {
        this.id = id;
        this.vehicleId = vehicleId;
        this.valid = valid;
        this.startOdo = startOdo;
        this.endOdo = endOdo;
        this.gasPrice = gasPrice;
        this.quantity = quantity;
        this.fuelUnit = fuelUnit;
        this.missedRefill = missedRefill;
        this.fullTank = fullTank;
        this.date = date;
        this.notes = notes;
        this.paymentMethodId = paymentMethodId;
        this.petrolNameId = petrolNameId;
        this.fuelGradeId = fuelGradeId;
        this.hideOdo = hideOdo;
    }

    /** Newest first. */
    @Override
    public int compareTo(Object other) {
        // Compares the other entry's date to this one's, which reverses Date's natural order, so a
        // sort puts the latest refill first. A null date on either entry throws
        // NullPointerException, and a non-FuelEntry argument throws ClassCastException.
        return ((FuelEntry) other).date.compareTo(date);
    }

    /**
     * In Trip.recalculateStats a "full" entry is one inside a tank, not one that ends it: groups
     * run from one full-tank refill to the next, and only those end a consumption group.
     */
    public boolean isFull() {
        // Returns the inverse of the fullTank field, which holds the missedPreviousRefill column.
        // An entry stored with that column false therefore counts as full here.
        return !fullTank;
    }

    /**
     * A refill after a missed one: the distance before it has no known fuel.
     */
    public boolean isPartial() {
        // Gives the same value as isPartialRefill and isMissedRefill; all three read the
        // partialRefill column.
        return missedRefill;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRefillId() {
        return id;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    /**
     * Stores the given id in vehicleId, the column that refills are grouped by.
     */
    public void setTripId(int tripId) {
        this.vehicleId = tripId;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public double getStartOdo() {
        return startOdo;
    }

    public double getPreviousQuantity() {
        // Returns startOdo, the same value as getStartOdo.
        return startOdo;
    }

    public void setStartOdo(double startOdo) {
        this.startOdo = startOdo;
    }

    public double getEndOdo() {
        return endOdo;
    }

    public double getOdometer() {
        return endOdo;
    }

    public void setEndOdo(double endOdo) {
        this.endOdo = endOdo;
    }

    public double getGasPrice() {
        return gasPrice;
    }

    public double getPrice() {
        return gasPrice;
    }

    public void setGasPrice(double gasPrice) {
        this.gasPrice = gasPrice;
    }

    public double getQuantity() {
        return quantity;
    }

    public double getVolume() {
        return quantity;
    }

    /**
     * Returns quantity unconverted, in the entry's own fuelUnit; converted values come from
     * FuelUnits.
     */
    public double getLiters() {
        return quantity;
    }

    public double getGallons() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public FuelUnits.Category getFuelUnit() {
        return fuelUnit;
    }

    public void setFuelUnit(FuelUnits.Category fuelUnit) {
        this.fuelUnit = fuelUnit;
    }

    public boolean isPartialRefill() {
        return missedRefill;
    }

    public boolean isMissedRefill() {
        return missedRefill;
    }

    public void setPartial(boolean missedRefill) {
        this.missedRefill = missedRefill;
    }

    public boolean isMissedPreviousRefill() {
        return fullTank;
    }

    /**
     * isFullTank and isMissedPreviousRefill return fullTank directly, so they always give the
     * opposite of isFull.
     */
    public boolean isFullTank() {
        return fullTank;
    }

    /**
     * Writes fullTank, so setMissed(true) makes isFull return false.
     */
    public void setMissed(boolean fullTank) {
        this.fullTank = fullTank;
    }

    public Date getRefillDate() {
        return date;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getNotes() {
        return notes;
    }

    public void setNote(String notes) {
        this.notes = notes;
    }

    public int getPaymentMethodId() {
        return paymentMethodId;
    }

    /**
     * Returns paymentMethodId; the entry stores no separate fuel type.
     */
    public int getFuelTypeId() {
        return paymentMethodId;
    }

    public void setPaymentMethodId(int paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    public int getPetrolNameId() {
        return petrolNameId;
    }

    public void setPetrolNameId(int petrolNameId) {
        this.petrolNameId = petrolNameId;
    }

    public int getFuelGradeId() {
        return fuelGradeId;
    }

    public int getStationId() {
        return fuelGradeId;
    }

    public void setFuelGradeId(int fuelGradeId) {
        this.fuelGradeId = fuelGradeId;
    }

    /**
     * hideOdo is set only by the constructor.
     */
    public boolean isHideOdo() {
        return hideOdo;
    }

    public boolean isVolumeHidden() {
        return hideOdo;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setLastInTrip(boolean lastInTrip) {
        this.lastInTrip = lastInTrip;
    }

    public void setTopUp(boolean topUp) {
        this.topUp = topUp;
    }
}
