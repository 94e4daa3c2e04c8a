/*
 * Uses the Settings storage under a separate key and defaults; each get builds a new instance that
 * reads the current stored list.
 */
package app.trips;

import android.content.Context;

import com.lorsanor.mpgtracker.R;

/**
 * The persisted list of fuel grades (see Settings).
 */
public class Storage extends Settings {

    Storage(Context context) {
        super(context, "fuel_grades", R.array.default_fuel_grades);
    }

    public static Storage get(Context context) {
        return new Storage(context);
    }
}
