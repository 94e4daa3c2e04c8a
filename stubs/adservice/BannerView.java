// A stand-in for an ad service's banner: instead of fetching an ad, it shows a solid placeholder
// with the word "Ad".
package adservice;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BannerView extends TextView {
    public BannerView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
        setMinHeight(Math.round(50 * context.getResources().getDisplayMetrics().density));
    }
}
