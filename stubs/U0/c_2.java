// A stand-in for MPAndroidChart's point of two floats (used for the marker offset), under the
// shortened name HistoryChartFragment uses: c is x, d is y.
package U0;

public class c_2 {
    public float c;
    public float d;

    public c_2() {
    }

    public c_2(float c, float d) {
        this.c = c;
        this.d = d;
    }
}
