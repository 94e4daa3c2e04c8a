// A stand-in for MPAndroidChart's highlight (the point a tap selected), under the shortened name
// HistoryChartFragment's marker receives.
package P0;

public class b_2 {
    public final float x;
    public final float y;
    public final int dataSetIndex;

    public b_2(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }
}
