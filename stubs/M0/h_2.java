// A stand-in for MPAndroidChart's x axis, under the shortened name and single-letter setters
// HistoryChartFragment uses.
package M0;

public class h_2 extends e_2 {
    // Where the labels are drawn
    public enum a_2 {
        TOP,
        BOTTOM
    }

    private a_2 position = a_2.TOP;
    private boolean everyPoint;
    private boolean keepEdgeLabelsInside;
    private O0.e_2 formatter;

    public void K(a_2 position) {
        this.position = position;
    }

    // true: a label at every whole x value; false: only the first and last ones
    public void E(boolean enabled) {
        everyPoint = enabled;
    }

    // true: the first and last labels are moved inside the chart instead of being cut off
    public void F(boolean enabled) {
        keepEdgeLabelsInside = enabled;
    }

    public void G(O0.e_2 formatter) {
        this.formatter = formatter;
    }

    public a_2 getPosition() {
        return position;
    }

    public boolean isEveryPoint() {
        return everyPoint;
    }

    public boolean isKeepEdgeLabelsInside() {
        return keepEdgeLabelsInside;
    }

    // The label of an x value: from the formatter, else the value itself
    public String getLabel(float value) {
        return formatter != null ? formatter.a(value) : String.valueOf(Math.round(value));
    }
}
