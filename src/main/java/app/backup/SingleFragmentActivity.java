/*
 * Base activity that hosts one fragment, supplied by the subclass, inside fragmentContainer, with
 * a toolbar that shows an up arrow and an ad view. onCreate sets up the layout and toolbar, adds
 * the fragment on a fresh start, and sets ad visibility from MpgTrackerApp. onResume loads ads
 * when they are enabled.
 */
package app.backup;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorsanor.mpgtracker.MpgTrackerApp;
import com.lorsanor.mpgtracker.R;

import java.util.Objects;

import app.util.AdManager;

public abstract class SingleFragmentActivity extends AppCompatActivity {
    /**
     * Subclasses return the fragment to host; it is called only on a fresh start when the
     * container holds no fragment.
     */
    protected abstract Fragment createFragment();

    // Load ads
    private void loadAds() {
        if (MpgTrackerApp.areAdsEnabled()) {
            // Runs on every resume and attaches the shared AdManager to this activity before
            // loading.
            AdManager adManager = AdManager.getInstance().attach(this);

            adManager.load();
        }
    }

    public void updateAdVisibility() {
        View adView = findViewById(R.id.ad_view);

        if (MpgTrackerApp.areAdsEnabled()) {
            adView.setVisibility(View.VISIBLE);
        } else {

            adView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment);

        Toolbar toolbar = findViewById(R.id.toolbar22);
        setSupportActionBar(toolbar);

        // setSupportActionBar must run first, otherwise there is no action bar and requireNonNull
        // throws.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // After recreation the FragmentManager restores the hosted fragment itself, so adding it
        // again here would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.fragmentContainer);

            if (fragment == null) {
                fragment = createFragment();
                fragmentManager.beginTransaction()
                        .add(R.id.fragmentContainer, fragment)
                        .commit();
            }
        }


        // Runs after setContentView, because ad_view must exist for findViewById to return it.
        updateAdVisibility();

        //hide soft keyboard on start
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        loadAds();
    }

}
