/*
 * Static helpers. Dates use one fixed Locale.US text pattern, so stored strings do not depend on
 * the device language. Numbers are shown and parsed in the device's default locale. All number
 * formatters go through one private format method and differ only in decimal limits and grouping.
 * Each call builds a new SimpleDateFormat, so no instance of that non-thread-safe class is shared.
 */
package app.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and number formats shared by the database, the screens and the backups.
 */
public class BackupUtils {

    /**
     * The text form of dates in the database and the backups; SQLite's date() and datetime() read
     * it.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private BackupUtils() {
    }

    /**
     * Reads a date in the database's text form. Null or unreadable text gives the current time.
     */
    public static Date parseDate(String text) {
        if (text != null) {
            try {
                // SimpleDateFormat uses the device's default time zone, so the text holds local
                // wall-clock time with no offset.
                return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(text);
            } catch (ParseException e) {
                // falls through to the current time
            }
        }
        // Returning now instead of null means callers never get null, but they cannot tell a bad
        // value from a fresh one.
        return new Date();
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(date);
    }

    /**
     * True when first is known and later than second; an unknown second counts as older.
     */
    public static boolean isNewerThan(Date first, Date second) {
        // For example, any date against null gives true, null against anything gives false, and
        // two equal dates give false.
        return first != null && (second == null || first.after(second));
    }

    /**
     * The date of data that was never saved or backed up; it is before minimumDate().
     */
    public static Date getDefaultDate() {
        return new Date(0);
    }

    /**
     * Dates up to this one (2000-01-01) count as never set.
     */
    public static Date minimumDate() {
        Calendar calendar = Calendar.getInstance();
        // Without clear, the current time of day would stay in the fields set does not touch; with
        // it, the result is exactly midnight in the default zone.
        calendar.clear();
        calendar.set(2000, Calendar.JANUARY, 1);
        return calendar.getTime();
    }

    private static String format(double value, int minDecimals, int maxDecimals, boolean grouping) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMinimumFractionDigits(minDecimals);
        format.setMaximumFractionDigits(maxDecimals);
        format.setGroupingUsed(grouping);
        return format.format(value);
    }

    /**
     * Two decimals without grouping, as the refill form's fields show a number for editing.
     */
    public static String formatDecimal(double value) {
        return format(value, 2, 2, false);
    }

    public static String formatDecimal(double value, int decimals) {
        // Unlike the one-argument form, this one groups thousands and pads to exactly that many
        // decimals.
        return format(value, decimals, decimals, true);
    }

    public static String formatCurrency(double value) {
        return NumberFormat.getCurrencyInstance().format(value);
    }

    public static String formatValue(double value) {
        return format(value, 0, 2, true);
    }

    public static String formatValue(double value, int decimals) {
        // Trailing zeros are dropped: 2.50 with 2 decimals gives 2.5, and 3.0 gives 3.
        return format(value, 0, decimals, true);
    }

    public static String formatNumber(double value, int decimals) {
        return format(value, decimals, decimals, true);
    }

    /**
     * Reads a number as the user's locale writes it. Text that is no number reads as 0.
     */
    public static double parseNumber(String text) {
        try {
            // parse reads only the leading number, so "12abc" gives 12; a null text throws
            // NullPointerException instead of giving 0.
            return NumberFormat.getNumberInstance().parse(text.trim()).doubleValue();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * An odometer reading for editing: no grouping, a decimal only when there is one.
     */
    public static String formatOdometer(double value) {
        // For example, 12345.0 gives 12345 and 12345.67 gives 12345.7.
        return format(value, 0, 1, false);
    }

    /**
     * The theme's primary text colour.
     */
    public static int getTextColor(Context context) {
        TypedArray attributes = context.obtainStyledAttributes(new int[] { android.R.attr.textColorPrimary });
        int color = attributes.getColor(0, Color.BLACK);
        attributes.recycle();
        return color;
    }

    /**
     * A backup needs a network connection.
     */
    public static boolean isBackupAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both give false.
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }
}
