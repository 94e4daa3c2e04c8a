// A stand-in for MPAndroidChart's line chart data (the data sets a chart draws), under the shortened
// name HistoryChartFragment uses.
package N0;

import java.util.ArrayList;
import java.util.List;

public class g_2 {
    private final List<h_2> dataSets = new ArrayList<>();

    public g_2(List<?> dataSets) {
        for (Object set : dataSets) {
            this.dataSets.add((h_2) set);
        }
    }

    public List<h_2> getDataSets() {
        return dataSets;
    }
}
