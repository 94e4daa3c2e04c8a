/*
 * Checks the banner slot on the vehicles screen. It holds one view with the text Ad while
 * MpgTrackerApp.isPro is false, and it is gone once the flag is true. isPro is static, so tearDown
 * sets it back to false for the tests that follow.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsanor.mpgtracker.MpgTrackerApp;
import com.lorsanor.mpgtracker.R;
import com.lorsanor.mpgtracker.TestSupport;
import com.lorsanor.mpgtracker.VehicleListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        MpgTrackerApp.isPro = false;
    }

    private ViewGroup adView() {
        // A new activity is built on each call, so the second check sees the flag already set
        // before the screen is created.
        return Robolectric.buildActivity(VehicleListActivity.class).setup().get().findViewById(R.id.ad_view);
    }

    @Test
    public void bannerShownWhileNotProAndGoneWhenPro() {
        ViewGroup adView = adView();
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertEquals(1, adView.getChildCount());
        assertEquals("Ad", ((TextView) adView.getChildAt(0)).getText().toString());

        MpgTrackerApp.isPro = true;
        assertEquals(View.GONE, adView().getVisibility());
    }
}
