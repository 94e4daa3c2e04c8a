// A stand-in for MPAndroidChart's marker view (the tooltip shown over a tapped point), under the
// shortened name and members HistoryChartFragment's ChartMarker extends: it inflates the layout it
// is given into itself; b() fills it for the tapped point, c() gives its offset from that point.
package M0;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.github.mikephil.charting.data.Entry;

import U0.c_2;

public class g_2 extends FrameLayout {

    public g_2(Context context, int layout) {
        super(context);
        LayoutInflater.from(context).inflate(layout, this);
    }

    // Called with the tapped point before the marker is measured and drawn
    public void b(Entry e, P0.b_2 highlight) {
    }

    // Offset from the tapped point (in pixels) at which the marker's top left corner is drawn
    public c_2 c(float posX, float posY) {
        return getOffset();
    }

    public c_2 getOffset() {
        return new c_2();
    }
}
