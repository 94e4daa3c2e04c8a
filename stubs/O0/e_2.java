// A stand-in for MPAndroidChart's index-to-label axis formatter, under the shortened name
// HistoryChartFragment uses: the label of x value i is item i of the list it is given.
package O0;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class e_2 {
    private final List<String> labels = new ArrayList<>();

    public e_2(Collection<?> labels) {
        for (Object label : labels) {
            this.labels.add(String.valueOf(label));
        }
    }

    // The label for an axis value; empty when it falls outside the list
    public String a(float value) {
        int index = Math.round(value);
        return index >= 0 && index < labels.size() ? labels.get(index) : "";
    }
}
