// A stand-in for MPAndroidChart's chart component base (axis, legend, description): whether it is
// drawn, its text colour and its text size (dp).
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class ComponentBase {
    private boolean enabled = true;
    private int textColor = Color.BLACK;
    private float textSize = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSize(float size) {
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
