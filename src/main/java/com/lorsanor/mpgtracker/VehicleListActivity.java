/*
 * Hosts a LoanListFragment and acts on its options menu: deleting the selection, editing the
 * active trip, or starting a new one in SaveVehicleActivity. Leaving, whether by back or by a
 * change of selection, always goes on to MainActivity.
 */
package com.lorsanor.mpgtracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.backup.SingleFragmentActivity;
import app.trips.Trip;
import app.trips.TripManager;

public class VehicleListActivity extends SingleFragmentActivity implements LoanListFragment.OnSelectionChangedListener {

    @Override
    public void onSelectionChanged() {
        // A change of selection is handled like back, so it also leads to MainActivity.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        // After the default back handling, MainActivity is started with CLEAR_TOP, which removes
        // any activities above an existing MainActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_trip_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_item_delete) {
            LoanListFragment listFragment = (LoanListFragment) getSupportFragmentManager().
                    findFragmentById(R.id.fragmentContainer);
            if (listFragment != null) {
                listFragment.deleteSelected();
            }
        } else if (id == R.id.menu_item_edit) {
            LoanListFragment listFragment = (LoanListFragment) getSupportFragmentManager().
                    findFragmentById(R.id.fragmentContainer);
            // Edit needs a selection in the list, but the id sent comes from TripManager's active
            // trip.
            if (listFragment != null && listFragment.hasSelection()) {
                TripManager manager = TripManager.getInstance(this);
                Trip trip = manager.getActiveTrip();
                Intent intent = new Intent(this, SaveVehicleActivity.class);
                Bundle args = new Bundle();
                args.putInt("save_vehicle_id", trip.getTripId());
                intent.putExtras(args);
                this.startActivity(intent);
            }
        } else if (id == R.id.menu_item_new_trip) {
            // Unlike edit, no "save_vehicle_id" extra is added.
            Intent intent = new Intent(this, SaveVehicleActivity.class);
            this.startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Fragment createFragment() {
        LoanListFragment listFragment = new LoanListFragment();
        // This activity is set as the fragment's listener so that onSelectionChanged reaches it.
        listFragment.setListener(this);
        return listFragment;
    }
}
