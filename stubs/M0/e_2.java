// A stand-in for MPAndroidChart's chart component base (axis, legend, description), under a
// shortened name: whether it is drawn, its text colour and its text size (dp).
package M0;

import android.graphics.Color;

public class e_2 {
    private boolean enabled = true;
    private int textColor = Color.BLACK;
    private float textSize = 10f;

    public void g(boolean enabled) {
        this.enabled = enabled;
    }

    public void h(int color) {
        textColor = color;
    }

    public void i(float size) {
        textSize = size;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }
}
