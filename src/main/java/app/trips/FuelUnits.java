/*
 * Reads the unit and history-range settings on construction and again on every SharedPreferences
 * change, and keeps them in public fields that lists, stats and backups read directly. The
 * conversions take a stored volume or distance from the currently set unit into liters, gallons,
 * kilometers or miles. The format methods wrap NumberFormat and BackupUtils. lastUpdated is loaded
 * from and written back to the same preferences, so it survives restarts.
 */
package app.trips;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.lorsanor.mpgtracker.R;

import java.text.NumberFormat;
import java.util.Date;

import app.util.BackupUtils;

/**
 * The unit and history settings (read from the default SharedPreferences, which the settings
 * screen writes) and the conversions and formats that depend on them. Stored distances and
 * volumes are in the units set here.
 */
public class FuelUnits implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String KEY_DISTANCE_UNIT = "distance_unit";
    public static final String KEY_FUEL_UNIT = "fuel_unit";
    public static final String KEY_CONSUMPTION_UNIT = "consumption_unit";
    public static final String KEY_HISTORY_RANGE = "history_range";
    private static final String KEY_LAST_UPDATED = "last_updated";

    private static final double LITERS_PER_US_GALLON = 3.785411784;
    private static final double LITERS_PER_UK_GALLON = 4.54609;
    private static final double KM_PER_MILE = 1.609344;

    public enum ConsumptionUnit {
        MILE_PER_US_GALLON, MILE_PER_UK_GALLON, LITER_PER_100KM, KM_PER_LITER
    }

    /**
     * The volume unit; each refill stores the one it was entered in.
     */
    public enum Category {
        US_GALLON, UK_GALLON, LITER
    }

    /**
     * The history range in months (see RefillDao.getRefills); -1 is all refills.
     */
    public int fuelMode;
    public ConsumptionUnit consumptionUnit;
    public Category unit;
    /**
     * When the local data last changed, for the backups to compare against.
     */
    public Date lastUpdated;

    private boolean kilometers;
    private boolean signInPending;

    private final Context context;
    private final SharedPreferences preferences;

    public FuelUnits(Context context) {
        this.context = context.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // When no change was ever saved, the value is getDefaultDate, which is older than any real
        // update, so any later date compares as newer.
        lastUpdated = new Date(preferences.getLong(KEY_LAST_UPDATED, BackupUtils.getDefaultDate().getTime()));
        refresh();
        // A changed setting is read again at once, so the next list or stats shown use it.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Reads the settings again. A fresh install uses miles, US gallons and mpg (US) over all
     * refills.
     */
    public void refresh() {
        // Any value other than "km", including a missing one, means miles.
        kilometers = "km".equals(preferences.getString(KEY_DISTANCE_UNIT, "mi"));
        // valueOf throws IllegalArgumentException when the stored string names no constant, so the
        // settings screen must store the exact enum names.
        unit = Category.valueOf(preferences.getString(KEY_FUEL_UNIT, Category.US_GALLON.name()));
        consumptionUnit = ConsumptionUnit.valueOf(preferences.getString(KEY_CONSUMPTION_UNIT,
                ConsumptionUnit.MILE_PER_US_GALLON.name()));
        // The range is stored as text; a value that is not a number throws NumberFormatException.
        fuelMode = Integer.parseInt(preferences.getString(KEY_HISTORY_RANGE, "-1"));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every key change, including last_updated written by setLastUpdated, rereads all four
        // settings, because the key is not checked.
        refresh();
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
        preferences.edit().putLong(KEY_LAST_UPDATED, lastUpdated.getTime()).apply();
    }

    public void setSignInPending(boolean signInPending) {
        this.signInPending = signInPending;
    }

    /*
     * conversions from the set units
     */
    public double litersOf(double volume) {
        // Converts from the unit set globally, not from an entry's own fuelUnit. With US_GALLON
        // set, 10 gives 37.85411784 liters.
        switch (unit) {
            case US_GALLON:
                return volume * LITERS_PER_US_GALLON;
            case UK_GALLON:
                return volume * LITERS_PER_UK_GALLON;
            default:
                return volume;
        }
    }

    public double usGallonsOf(double volume) {
        // Goes through liters. With UK_GALLON set, 1 gives 4.54609 / 3.785411784 ≈ 1.20095 US
        // gallons.
        return litersOf(volume) / LITERS_PER_US_GALLON;
    }

    public double ukGallonsOf(double volume) {
        return litersOf(volume) / LITERS_PER_UK_GALLON;
    }

    public double kmOf(double distance) {
        // With miles set, 100 gives 160.9344 km; with km set, the value is returned unchanged.
        return kilometers ? distance : distance * KM_PER_MILE;
    }

    public double milesOf(double distance) {
        return kilometers ? distance / KM_PER_MILE : distance;
    }

    /*
     * labels and formats
     */

    /**
     * The volume unit, such as "US gal".
     */
    public String getUnitLabel(Context context) {
        int[] labels = { R.string.unit_us_gallon, R.string.unit_uk_gallon, R.string.unit_liter };
        // The array is indexed by enum ordinal, so it must list the labels in the order US_GALLON,
        // UK_GALLON, LITER.
        return context.getString(labels[unit.ordinal()]);
    }

    /**
     * The currency symbol.
     */
    public String getSecondaryUnitLabel(Context context) {
        return NumberFormat.getCurrencyInstance().getCurrency().getSymbol();
    }

    /**
     * The per-month label of monthly figures.
     */
    public String getAlternateUnitLabel(Context context) {
        return context.getString(R.string.unit_per_month);
    }

    /**
     * A count such as a number of days or months, with at most one decimal.
     */
    public String formatAmount(double amount) {
        return BackupUtils.formatValue(amount, 1);
    }

    public String formatValue(double value, int decimals) {
        return BackupUtils.formatDecimal(value, decimals);
    }

    public String formatCost(double value, int decimals) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        // Setting min and max equal shows exactly that many digits: with 2, the value 3.5 prints
        // as 3.50.
        format.setMinimumFractionDigits(decimals);
        format.setMaximumFractionDigits(decimals);
        return format.format(value);
    }
}
