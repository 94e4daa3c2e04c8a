/*
 * Hosts the refill editor. It finishes with RESULT_OK only after the fragment's saveRefill reports
 * success, so a failed save leaves the screen open with the user's input.
 */
package com.lorsanor.mpgtracker;

import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.backup.SingleFragmentActivity;

/**
 * Hosts RefillEditFragment for a new refill, or for the one at "refill_to_pos_edit".
 */
public class SaveRefillActivity extends SingleFragmentActivity implements RefillEditFragment.RefillEditListener {

    @Override
    protected Fragment createFragment() {
        // An intent without the extra yields -1, the value the class comment ties to a new refill.
        return RefillEditFragment.newInstance(getIntent().getIntExtra("refill_to_pos_edit", -1));
    }

    @Override
    public void setToolbarTitle(String title) {
        setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_item_save) {
            // The fragment is looked up in the container on every tap, and a null result skips
            // saving.
            RefillEditFragment fragment = (RefillEditFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            if (fragment != null && fragment.saveRefill()) {
                setResult(RESULT_OK);
                finish();
            }
            // The save item is consumed even when saving failed, so no result is set and the
            // activity stays.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
