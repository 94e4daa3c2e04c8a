/*
 * Hosts the vehicle editor. The save item finishes the activity only after saveVehicle succeeds,
 * and unlike the refill screen it sets no result code.
 */
package com.lorsanor.mpgtracker;

import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.backup.SingleFragmentActivity;

/**
 * Hosts VehicleEditFragment for a new vehicle, or for the one named by "save_vehicle_id".
 */
public class SaveVehicleActivity extends SingleFragmentActivity implements VehicleEditFragment.VehicleEditListener {

    @Override
    protected Fragment createFragment() {
        // An intent without "save_vehicle_id" yields 0.
        return VehicleEditFragment.newInstance(getIntent().getIntExtra("save_vehicle_id", 0));
    }

    @Override
    public void setTitle(String title) {
        // This is the listener's String title hook, and it forwards to the activity's own title
        // setter.
        super.setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_item_save) {
            VehicleEditFragment fragment = (VehicleEditFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            if (fragment != null && fragment.saveVehicle()) {
                finish();
            }
            // The save item is consumed whether or not the save worked.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
