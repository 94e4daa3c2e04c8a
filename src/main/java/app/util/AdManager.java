/*
 * One lazily created instance remembers the last activity passed to attach, and load puts a new
 * BannerView into that activity's ad container. attach must be called before load; otherwise load
 * throws NullPointerException on the null activity.
 */
package app.util;

import android.app.Activity;
import android.view.ViewGroup;

import com.lorsanor.mpgtracker.R;

import adservice.BannerView;

/**
 * Shows a banner from the ad service in R.id.ad_view of the activity it was last attached to.
 */
public class AdManager {
    private static AdManager instance;

    private Activity activity;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public AdManager attach(Activity activity) {
        this.activity = activity;
        return this;
    }

    // Loads run on every resume, so a new banner replaces the one shown before.
    public void load() {
        ViewGroup adView = activity.findViewById(R.id.ad_view);
        adView.removeAllViews();
        adView.addView(new BannerView(activity));
    }
}
