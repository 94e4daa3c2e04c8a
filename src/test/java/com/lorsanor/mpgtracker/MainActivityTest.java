/*
 * Launches screens through Robolectric and reads what they show by walking the view tree with
 * collectTexts, which FormsTest and SettingsTest also use to read list rows and settings. One test
 * prints the launcher screen and the vehicle form it opens on a fresh install. The other adds two
 * vehicles and a refill through TripManager, then checks that tapping a vehicle in the switcher
 * moves both the active mark and the History list to it.
 */
package com.lorsanor.mpgtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.trips.Trip;
import app.trips.TripManager;

/**
 * Starts the app from its launcher, as a user does, and prints what the screen shows. The README's
 * start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Walks the tree depth-first in child order, so texts come out in layout order. A view counts
     * only if isShown, which also requires every ancestor to be visible, and views whose chosen
     * text is empty are skipped.
     */
    static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // The text is used when it is non-empty or there is no hint; otherwise the hint is
            // used, so empty inputs still report their label.
            CharSequence shown = text.getText().length() > 0 || text.getHint() == null ? text.getText() : text.getHint();
            if (shown.length() > 0) {
                texts.add(shown.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void launcherShowsTheThreeTabsAndAsksForAVehicle() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        // Printed so a run shows what the screen holds; only the title and the tab names are
        // asserted.
        System.out.println("Main screen: " + texts);
        assertTrue(texts.contains("MPG Tracker"));
        assertTrue(texts.containsAll(List.of("History", "Stats", "Charts")));
        // A fresh install has no vehicle yet, so the new-vehicle screen opens.
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveVehicleActivity.class.getName(), next.getComponent().getClassName());
        texts.clear();
        collectTexts(Robolectric.buildActivity(SaveVehicleActivity.class, next).setup().get()
                .getWindow().getDecorView(), texts);
        // The vehicle form's texts are only printed, and nothing is asserted about them.
        System.out.println("Then opens the new-vehicle screen: " + texts);
    }

    @Test
    public void switcherMakesTheChosenVehicleActive() {
        TripManager manager = TripManager.getInstance(RuntimeEnvironment.getApplication());
        manager.addTrip(true, "Civic", "", "", "", "", 0);
        manager.addTrip(false, "Golf", "", "", "", "", 0);
        // The test relies on the second vehicle added after the reset having id 2.
        Trip golf = manager.findTripById(2);
        golf.loadEntries(RuntimeEnvironment.getApplication());
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, -3);
        // One refill, three days old, goes to the inactive vehicle, so History changes from 0 rows
        // to 1 when that vehicle becomes active.
        golf.addEntry(0, true, 0, 500, 2.90, 8, manager.getStats().unit, false, true, date.getTime(), "", 1, 1, 1);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView switcher = activity.findViewById(R.id.vehicle_switcher);
        ListView history = activity.findViewById(android.R.id.list);
        assertEquals(2, switcher.getChildCount());
        assertEquals(List.of("Civic", "Golf"), List.of(label(switcher, 0), label(switcher, 1)));
        // icon_image is visible only on the active vehicle's row.
        assertEquals(View.VISIBLE, switcher.getChildAt(0).findViewById(R.id.icon_image).getVisibility());
        assertEquals(View.GONE, switcher.getChildAt(1).findViewById(R.id.icon_image).getVisibility());
        assertEquals(0, history.getCount());

        switcher.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Measuring and laying out the switcher rebinds its rows, so the icons reflect the new
        // active vehicle.
        switcher.measure(0, 0);
        switcher.layout(0, 0, 1000, 100);
        // The tap reaches TripManager, and the same instance now reports the second vehicle as
        // active.
        assertEquals("Golf", manager.getActiveTrip().getName());
        assertEquals(View.GONE, switcher.getChildAt(0).findViewById(R.id.icon_image).getVisibility());
        assertEquals(View.VISIBLE, switcher.getChildAt(1).findViewById(R.id.icon_image).getVisibility());
        assertEquals(1, history.getCount());
    }

    private static String label(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.title_text)).getText().toString();
    }
}
