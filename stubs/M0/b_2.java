// A stand-in for MPAndroidChart's value (left/right) axis, under the shortened name
// HistoryChartFragment uses. The chart picks its value range from the data.
package M0;

public class b_2 extends e_2 {
}
