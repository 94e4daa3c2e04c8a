// A stand-in for MPAndroidChart's line chart, as HistoryChartFragment uses it. It draws
// each data set as a line through its points in the set's colours, the value labels on the left
// (and right) and the x axis labels from the axis formatter. A tap selects the point nearest in x:
// the marker (a child view) is given it through refreshContent(entry, highlight) and is placed at
// the offset that getOffsetForDrawingAtPos(x, y) returns for the point's position.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.Locale;

public class LineChart extends Chart {
    private static final int TICKS = 5;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ComponentBase legend = new ComponentBase();
    // Nothing ever gives the description a text, so it draws nothing even when enabled.
    private final ComponentBase description = new ComponentBase();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private LineData data;
    private MarkerView marker;
    private int markerLeft;
    private int markerTop;
    private float extraBottomOffset;
    private float extraRightOffset;
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;
    private int xLabelLines;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public ComponentBase getDescription() {
        return description;
    }

    // This chart never zooms, so there is nothing to switch off.
    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    // Extra space (dp) below and right of the plot
    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = offset;
    }

    public void setExtraRightOffset(float offset) {
        extraRightOffset = offset;
    }

    // The marker becomes a hidden child view, shown over a point once one is tapped.
    public void setMarker(MarkerView marker) {
        if (this.marker != null) {
            removeView(this.marker);
        }
        // MPAndroidChart keeps the marker out of the view tree and draws it onto the canvas at the
        // highlighted point, while here it is a child view that is laid out.
        this.marker = marker;
        if (marker != null) {
            marker.setVisibility(GONE);
            addView(marker);
        }
    }

    public void setData(LineData data) {
        this.data = data;
        if (marker != null) {
            marker.setVisibility(GONE);
        }
        requestLayout();
    }

    public LineData getData() {
        return data;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (marker != null) {
            marker.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (marker != null && marker.getVisibility() != GONE) {
            marker.layout(markerLeft, markerTop,
                    markerLeft + marker.getMeasuredWidth(), markerTop + marker.getMeasuredHeight());
        }
    }

    /**
     * Only a lifted finger selects a point here. MPAndroidChart also highlights while dragging by
     * default, and tapping the highlighted point again clears it, which never happens here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            highlightNearest(event.getX());
            performClick();
        }
        return true;
    }

    private void highlightNearest(float touchX) {
        computeBounds();
        Entry nearest = null;
        int nearestSet = -1;
        for (int i = 0; i < data.getDataSets().size(); i++) {
            for (Entry e : data.getDataSets().get(i).getEntries()) {
                // Only the distance in x counts here. MPAndroidChart also weighs the distance in y
                // when it chooses between data sets.
                if (nearest == null || Math.abs(px(e.getX()) - touchX) < Math.abs(px(nearest.getX()) - touchX)) {
                    nearest = e;
                    nearestSet = i;
                }
            }
        }
        if (nearest == null || marker == null || marker.getParent() != this) {
            return;
        }
        float x = px(nearest.getX());
        float y = py(nearest.getY());
        marker.refreshContent(nearest, new Highlight(nearest.getX(), nearest.getY(), nearestSet));
        marker.setVisibility(VISIBLE);
        marker.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        // Laid out once at its size so that getOffsetForDrawingAtPos() can read its width and height.
        marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
        MPPointF offset = marker.getOffsetForDrawingAtPos(x, y);
        markerLeft = Math.round(x + offset.x);
        markerTop = Math.round(y + offset.y);
        marker.layout(markerLeft, markerTop,
                markerLeft + marker.getMeasuredWidth(), markerTop + marker.getMeasuredHeight());
        requestLayout();
        invalidate();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private float px(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private float py(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    /**
     * The ticks are always five evenly spaced values across the padded data range, whereas
     * MPAndroidChart rounds its axis labels to tidy intervals.
     */
    private float tick(int i) {
        return yMin + (yMax - yMin) * i / (TICKS - 1);
    }

    private static String format(float value) {
        return String.format(Locale.getDefault(), "%.1f", value);
    }

    private float labelWidth(YAxis axis) {
        if (!axis.isEnabled()) {
            return 0;
        }
        paint.setTextSize(dp(axis.getTextSize()));
        float width = 0;
        for (int i = 0; i < TICKS; i++) {
            width = Math.max(width, paint.measureText(format(tick(i))));
        }
        return width + dp(6);
    }

    // Works out the value ranges and the plot area for the current size and data.
    private void computeBounds() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) {
            xMin = yMin = 0;
            xMax = yMax = 1;
        }
        if (xMin == xMax) {
            xMin -= 0.5f;
            xMax += 0.5f;
        }
        float margin = yMax > yMin ? (yMax - yMin) * 0.1f : Math.max(1f, Math.abs(yMax) * 0.1f);
        yMin -= margin;
        yMax += margin;

        float pad = dp(12);
        content.left = pad + labelWidth(axisLeft);
        content.right = getWidth() - pad - dp(extraRightOffset) - labelWidth(axisRight);
        // When the labels do not fit side by side, they are broken at their spaces.
        paint.setTextSize(dp(xAxis.getTextSize()));
        xLabelLines = 1;
        if (!placeXLabels(null, 0)) {
            for (int x = (int) Math.ceil(xMin); x <= xMax; x++) {
                xLabelLines = Math.max(xLabelLines, xAxis.getLabel(x).split(" ").length);
            }
        }
        float xText = xAxis.isEnabled() ? xLabelLines * paint.getFontSpacing() + dp(6) : 0;
        float legendText = legend.isEnabled() ? dp(legend.getTextSize()) + dp(6) : 0;
        boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        content.top = pad + (top ? xText : 0);
        content.bottom = getHeight() - pad - dp(extraBottomOffset) - (top ? 0 : xText) - legendText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        computeBounds();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(xAxis.getTextColor());
        // Only this one axis line is drawn, with no grid lines and no value-axis lines, both of
        // which MPAndroidChart draws by default.
        float axisY = xAxis.getPosition() == XAxis.XAxisPosition.TOP ? content.top : content.bottom;
        canvas.drawLine(content.left, axisY, content.right, axisY, paint);

        paint.setStyle(Paint.Style.FILL);
        drawValueAxis(canvas, axisLeft, true);
        drawValueAxis(canvas, axisRight, false);
        drawXAxis(canvas);
        for (LineDataSet set : data.getDataSets()) {
            drawSet(canvas, set);
        }
        drawLegend(canvas);
    }

    private void drawValueAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        paint.setTextSize(dp(axis.getTextSize()));
        paint.setColor(axis.getTextColor());
        paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = left ? content.left - dp(6) : content.right + dp(6);
        for (int i = 0; i < TICKS; i++) {
            canvas.drawText(format(tick(i)), x, py(tick(i)) + paint.getTextSize() / 3, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) {
            return;
        }
        paint.setTextSize(dp(xAxis.getTextSize()));
        paint.setColor(xAxis.getTextColor());
        boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        placeXLabels(canvas, top ? content.top - dp(6) - (xLabelLines - 1) * paint.getFontSpacing()
                : content.bottom + dp(6) + paint.getTextSize());
    }

    // Places the x labels in xLabelLines lines, drawing them when canvas is set. A label that
    // would overlap the one before it is left out, and then false is returned.
    private boolean placeXLabels(Canvas canvas, float baseline) {
        int first = (int) Math.ceil(xMin);
        int last = (int) Math.floor(xMax);
        float drawnEnd = -Float.MAX_VALUE;
        boolean all = true;
        for (int x = first; x <= last; x++) {
            if (!xAxis.isEveryPoint() && x != first && x != last) {
                continue;
            }
            String[] lines = xLabelLines > 1 ? xAxis.getLabel(x).split(" ") : new String[] {xAxis.getLabel(x)};
            float width = 0;
            for (String text : lines) {
                width = Math.max(width, paint.measureText(text));
            }
            float left = px(x) - width / 2;
            if (xAxis.isKeepEdgeLabelsInside()) {
                left = Math.max(0, Math.min(left, getWidth() - width));
            }
            if (left < drawnEnd + dp(4)) {
                all = false;
                continue;
            }
            for (int i = 0; canvas != null && i < lines.length; i++) {
                canvas.drawText(lines[i], left + (width - paint.measureText(lines[i])) / 2,
                        baseline + i * paint.getFontSpacing(), paint);
            }
            drawnEnd = left + width;
        }
        return all;
    }

    private void drawSet(Canvas canvas, LineDataSet set) {
        Path path = new Path();
        for (Entry e : set.getEntries()) {
            if (path.isEmpty()) {
                path.moveTo(px(e.getX()), py(e.getY()));
            } else {
                path.lineTo(px(e.getX()), py(e.getY()));
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(set.getLineWidth()));
        paint.setColor(set.getLineColor());
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(10));
        paint.setTextAlign(Paint.Align.CENTER);
        float radius = dp(set.getCircleRadius());
        for (Entry e : set.getEntries()) {
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(px(e.getX()), py(e.getY()), radius, paint);
            if (set.isDrawCircleHole()) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(px(e.getX()), py(e.getY()), radius / 2, paint);
            }
            if (set.isDrawValues()) {
                paint.setColor(set.getLineColor());
                canvas.drawText(format(e.getY()), px(e.getX()), py(e.getY()) - radius - dp(4), paint);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawLegend(Canvas canvas) {
        if (!legend.isEnabled()) {
            return;
        }
        paint.setTextSize(dp(legend.getTextSize()));
        float x = content.left;
        float baseline = getHeight() - dp(12) - dp(extraBottomOffset);
        for (LineDataSet set : data.getDataSets()) {
            paint.setColor(set.getLineColor());
            canvas.drawRect(x, baseline - paint.getTextSize() / 2, x + dp(8), baseline, paint);
            paint.setColor(legend.getTextColor());
            canvas.drawText(set.getLabel(), x + dp(12), baseline, paint);
            x += dp(24) + paint.measureText(set.getLabel());
        }
    }
}
