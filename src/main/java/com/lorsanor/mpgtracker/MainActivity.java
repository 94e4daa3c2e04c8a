/*
 * onCreate connects three fragment tabs to a ViewPager and sets up a horizontal vehicle switcher.
 * onResume rebuilds the switcher from TripManager, so changes made on other screens show on
 * return. Picking a vehicle, or editing or deleting a refill in the history tab, tells every tab
 * fragment the fragment manager holds to reload. The menu opens the refill, vehicle, backup and
 * settings screens, and sends the user to add a vehicle first when none is active.
 */
package com.lorsanor.mpgtracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorsanor.uilibrary.CustomTabStrip;

import java.util.ArrayList;

import app.backup.HistoryChartFragment;
import app.backup.ItemAdapter;
import app.backup.StatsFragment;
import app.content.ItemContent;
import app.trips.TripManager;
import ui.TripSelection;

/**
 * The launcher: the active vehicle's History, Stats and Charts tabs, with a switcher listing the
 * vehicles above them.
 */
public class MainActivity extends AppCompatActivity implements RefillListFragment.OnHistoryDataChangedListener,
        ItemContent.Listener {

    private CustomTabStrip tabs;
    private RecyclerView switcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new TabsAdapter());
        tabs = findViewById(R.id.tabs);
        tabs.setViewPager(pager);
        switcher = findViewById(R.id.vehicle_switcher);
        switcher.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // A refill needs a vehicle, so a fresh install starts on the new-vehicle screen.
        if (savedInstanceState == null && TripManager.getInstance(this).getActiveTrip() == null) {
            startActivity(new Intent(this, SaveVehicleActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showVehicles();
    }

    private void showVehicles() {
        TripManager manager = TripManager.getInstance(this);
        // With no active vehicle, the tabs are disabled and the switcher gets an empty list.
        tabs.setDisabled(manager.getActiveTrip() == null);
        ArrayList<ItemContent.Item> items = new ArrayList<>();
        if (manager.getActiveTrip() != null) {
            TripSelection selection = manager.getSelection();
            for (int i = 0; i < selection.size(); i++) {
                // The row's position is its index in the selection, which onItemSelected passes
                // back to selectTrip; the icon marks the selected vehicle.
                items.add(new ItemContent.Item(i, selection.get(i).toString(), i == selection.getSelectedPosition()));
            }
        }
        // Each call sets a new adapter in place of the old one instead of updating it.
        switcher.setAdapter(new ItemAdapter(items, this));
    }

    @Override
    public void onItemSelected(ItemContent.Item item) {
        TripManager.getInstance(this).selectTrip(item.position);
        // The switcher is rebuilt first so that its icon moves to the newly selected vehicle.
        showVehicles();
        refreshTabs();
    }

    private void refreshTabs() {
        // Only fragments the manager already holds are refreshed.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RefillListFragment) {
                ((RefillListFragment) fragment).reloadRefills();
            } else if (fragment instanceof StatsFragment) {
                ((StatsFragment) fragment).bindStats();
            } else if (fragment instanceof HistoryChartFragment) {
                ((HistoryChartFragment) fragment).refreshCharts();
            }
        }
    }

    @Override
    public void onRefillDeleted() {
        refreshTabs();
    }

    @Override
    public void onRefillEdited() {
        refreshTabs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        Class<?> screen = null;
        if (id == R.id.menu_item_new_refill) {
            // Opens SaveVehicleActivity instead when no vehicle is active.
            screen = TripManager.getInstance(this).getActiveTrip() != null ? SaveRefillActivity.class : SaveVehicleActivity.class;
        } else if (id == R.id.menu_item_vehicles) {
            screen = VehicleListActivity.class;
        } else if (id == R.id.menu_item_backup) {
            screen = BackupActivity.class;
        } else if (id == R.id.menu_item_settings) {
            screen = SettingsActivity.class;
        }
        if (screen != null) {
            startActivity(new Intent(this, screen));
            return true;
        }
        // Ids not handled above go to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    private class TabsAdapter extends FragmentPagerAdapter {
        /**
         * The title order must match getItem: history, stats, charts.
         */
        private final int[] titles = {R.string.tab_history, R.string.tab_stats, R.string.tab_charts};

        TabsAdapter() {
            // With this behavior only the visible tab reaches the resumed state; the others stop
            // at started.
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return RefillListFragment.newInstance();
            }
            // Any position other than 0 or 1 gives the charts tab, and getCount limits positions
            // to 0 through 2.
            return position == 1 ? StatsFragment.newInstance() : HistoryChartFragment.newInstance();
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titles[position]);
        }
    }
}
