// A stand-in for MPAndroidChart's value (left/right) axis. The chart picks its value range from the
// data.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
}
