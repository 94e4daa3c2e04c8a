package com.lorsanor.mpgtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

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

    static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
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
        System.out.println("Main screen: " + texts);
        assertTrue(texts.contains("MPG Tracker"));
        assertTrue(texts.containsAll(List.of("History", "Stats", "Charts")));
        // A fresh install has no vehicle yet, so the new-vehicle screen opens.
        String next = shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
        System.out.println("Then opens: " + next);
        assertEquals(SaveVehicleActivity.class.getName(), next);
    }
}
