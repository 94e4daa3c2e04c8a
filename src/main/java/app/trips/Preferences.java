/*
 * Reuses Settings under its own key and defaults, so station names are stored and read exactly
 * like payment methods.
 */
package app.trips;

import android.content.Context;

import com.lorsanor.mpgtracker.R;

/**
 * The persisted list of petrol station names (see Settings).
 */
public class Preferences extends Settings {

    Preferences(Context context) {
        super(context, "petrol_names", R.array.default_petrol_names);
    }

    public static Preferences get(Context context) {
        return new Preferences(context);
    }
}
