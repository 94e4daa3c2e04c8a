/*
 * Adds three full-tank refills through TripManager, then opens the settings screen from the main
 * menu and changes two list preferences directly. Each check builds a new MainActivity on the
 * wanted ViewPager page, so the Stats figure and the History count show what the saved settings
 * give on a fresh screen. The units preference changes the average consumption shown, and the
 * history range trims the History list.
 */
package com.lorsanor.mpgtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.trips.Trip;
import app.trips.TripManager;

/**
 * The settings screen from the main menu; its units and history range reach the Stats and History
 * tabs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class SettingsTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private static MainActivity mainOnTab(int tab) {
        // A new activity is built each time so it reads the current settings, and idling lets the
        // page switch finish.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void unitsAndHistoryRangeReachTheTabs() {
        TripManager manager = TripManager.getInstance(RuntimeEnvironment.getApplication());
        manager.addTrip(true, "Civic", "", "", "", "", 0);
        Trip trip = manager.getSelectedTrip();
        // Each row holds the days ago, the odometer, the price per gallon and the volume.
        double[][] refills = {{60, 1000, 3.00, 10}, {20, 1300, 3.10, 10}, {10, 1600, 3.20, 12}};
        for (double[] refill : refills) {
            Calendar date = Calendar.getInstance();
            date.add(Calendar.DATE, -(int) refill[0]);
            trip.addEntry(0, true, 0, refill[1], refill[2], refill[3], manager.getStats().unit, false, true,
                    date.getTime(), "", 1, 1, 1);
        }
        // In miles per gallon the pairs give 30 and 25, which average to 27.5.
        assertTrue(((TextView) mainOnTab(1).findViewById(R.id.avgMpgOverall)).getText().toString().contains("27.5"));

        MainActivity main = mainOnTab(0);
        shadowOf(main).clickMenuItem(R.id.menu_item_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        List<String> texts = new ArrayList<>();
        MainActivityTest.collectTexts(settings.getWindow().getDecorView(), texts);
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer);
        ListPreference consumption = screen.findPreference("consumption_unit");
        ListPreference range = screen.findPreference("history_range");
        // Both preference titles must be among the texts shown on the settings screen.
        assertTrue(texts.contains(consumption.getTitle().toString()));
        assertTrue(texts.contains(range.getTitle().toString()));

        // setValue stores the choice in shared preferences, which the next main screen reads.
        consumption.setValue("LITER_PER_100KM");
        // the mean of 235.21 / 30 and 235.21 / 25 litres per 100 km
        String consumptionShown = ((TextView) mainOnTab(1).findViewById(R.id.avgMpgOverall)).getText().toString();
        assertTrue(consumptionShown, consumptionShown.contains("8.62"));

        // All three refills show before the range is set.
        assertEquals(3, ((ListView) mainOnTab(0).findViewById(android.R.id.list)).getCount());
        // A range of 1 counts back from the newest refill, which is 10 days old. The refill 60
        // days old falls outside that range, leaving 2.
        range.setValue("1");
        assertEquals(2, ((ListView) mainOnTab(0).findViewById(android.R.id.list)).getCount());
    }
}
