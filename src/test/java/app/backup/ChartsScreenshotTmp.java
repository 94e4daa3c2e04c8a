package app.backup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.lorsanor.mpgtracker.R;
import com.lorsanor.mpgtracker.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Date;

import app.trips.Trip;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChartsScreenshotTmp {
    @Test
    public void shot() throws Exception {
        TestSupport.reset();
        long now = System.currentTimeMillis();
        StatsChartsTest.trips().addTrip(true, "Civic", null, null, null, null, 0);
        Trip trip = StatsChartsTest.trips().getSelectedTrip();
        double[] r = {40, 1000, 3.00, 10.0, 20, 1300, 3.10, 10.0, 10, 1600, 3.20, 12.0};
        for (int i = 0; i < r.length; i += 4) {
            trip.addEntry(0, true, 0, r[i + 1], r[i + 2], r[i + 3], StatsChartsTest.trips().getStats().unit,
                    false, true, new Date(now - (long) r[i] * 86400000L), "", 0, 0, 0);
        }
        for (int tab = 1; tab <= 2; tab++) {
            Activity main = StatsChartsTest.mainOnTab(tab);
            if (tab == 2) {
                LineChart mpg = main.findViewById(R.id.chartViewMpg);
                long t = SystemClock.uptimeMillis();
                float x = Float.parseFloat(System.getProperty("tapx", "1"));
                mpg.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, mpg.getHeight() / 2f, 0));
                mpg.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, mpg.getHeight() / 2f, 0));
            }
            View root = main.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("/tmp/charts-shot-" + tab + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
