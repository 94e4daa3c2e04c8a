/*
 * Supplies a new BackupFragment as the single fragment that SingleFragmentActivity shows.
 */
package com.lorsanor.mpgtracker;

import androidx.fragment.app.Fragment;

import app.backup.BackupFragment;
import app.backup.SingleFragmentActivity;

/**
 * Hosts the backup screen.
 */
public class BackupActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return BackupFragment.newInstance();
    }
}
