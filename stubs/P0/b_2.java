// A stand-in for MPAndroidChart's highlight (the point a tap selected), under the shortened name
// HistoryChartFragment's marker receives.
package P0;

public class b_2 {
    private final float x;
    private final float y;
    private final int dataSetIndex;

    public b_2(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
