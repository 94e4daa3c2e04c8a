/*
 * Supplies a new SettingsFragment as the single fragment this activity hosts.
 */
package com.lorsanor.mpgtracker;

import androidx.fragment.app.Fragment;

import app.backup.SettingsFragment;
import app.backup.SingleFragmentActivity;

/**
 * Hosts the settings screen.
 */
public class SettingsActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new SettingsFragment();
    }
}
