/*
 * Loads the root_preferences screen on Android 10 (API Q) and newer, and
 * root_preferences_nolocation on older versions.
 */
package app.backup;

import android.os.Build;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.lorsanor.mpgtracker.R;

public class SettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
        } else {
            setPreferencesFromResource(R.xml.root_preferences_nolocation, rootKey);
        }
    }
}
