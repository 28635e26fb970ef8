/* Stand-in for MPAndroidChart (not served by any registry): only the members this app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/** Draws the data sets as polylines over labelled axes; a tap highlights the nearest entry. */
public class LineChart extends View {
    private static final int LABEL_COUNT = 6;

    /**
     * The description is kept for callers but is never drawn by this stub, unlike MPAndroidChart,
     * which draws its text in a corner of the chart.
     */
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private boolean drawGridBackground = true;
    private LineData data;
    private MarkerView marker;
    private Highlight highlighted;
    private Entry highlightedEntry;

    // Value ranges and content area, worked out by computeBounds()
    private float xMin, xMax, yMin, yMax;
    private float left, top, right, bottom;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(10f * density);
        textPaint.setColor(Color.DKGRAY);
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStyle(Paint.Style.STROKE);
    }

    public Description getDescription() {
        return description;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public boolean isDrawGridBackgroundEnabled() {
        return drawGridBackground;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public MarkerView getMarker() {
        return marker;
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

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        highlightedEntry = null;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    private boolean hasEntries() {
        if (data == null) return false;
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() > 0) return true;
        }
        return false;
    }

    private void computeBounds() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (axisLeft.isAxisMinimumSet()) yMin = axisLeft.getAxisMinimum();
        if (xMax <= xMin) xMax = xMin + 1f;
        if (yMax <= yMin) yMax = yMin + 1f;

        float labelWidth = textPaint.measureText("0000");
        float lineHeight = textPaint.getTextSize() * 1.5f;
        left = axisLeft.isEnabled() ? labelWidth : 4f * density;
        right = getWidth() - (axisRight.isEnabled() ? labelWidth : 4f * density);
        boolean xLabelsOnTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        top = xAxis.isEnabled() && xLabelsOnTop ? lineHeight : 4f * density;
        bottom = getHeight() - (xAxis.isEnabled() && !xLabelsOnTop ? lineHeight : 4f * density);
    }

    private float toPixelX(float x) {
        return left + (x - xMin) / (xMax - xMin) * (right - left);
    }

    private float toPixelY(float y) {
        return bottom - (y - yMin) / (yMax - yMin) * (bottom - top);
    }

    /** Label step: a round number near range / LABEL_COUNT, at least the axis granularity. */
    private static float labelStep(float min, float max, AxisBase axis) {
        double rough = (max - min) / LABEL_COUNT;
        double magnitude = Math.pow(10, Math.floor(Math.log10(rough)));
        double step = magnitude;
        for (double factor : new double[]{1, 2, 5, 10}) {
            step = factor * magnitude;
            if (step >= rough) break;
        }
        return (float) Math.max(step, axis.getGranularity());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no entries, this stub draws nothing at all, where MPAndroidChart draws its no-data
        // text instead.
        if (!hasEntries()) return;
        computeBounds();

        if (drawGridBackground) {
            Paint background = new Paint();
            background.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, background);
        }

        if (xAxis.isEnabled()) {
            float step = labelStep(xMin, xMax, xAxis);
            float labelY = xAxis.getPosition() == XAxis.XAxisPosition.TOP
                    ? top - textPaint.getTextSize() * 0.5f : bottom + textPaint.getTextSize() * 1.2f;
            textPaint.setTextAlign(Paint.Align.CENTER);
            for (float v = (float) Math.ceil(xMin / step) * step; v <= xMax; v += step) {
                float px = toPixelX(v);
                if (xAxis.isDrawGridLinesEnabled()) {
                    gridPaint.setPathEffect(xAxis.getGridDashPathEffect());
                    canvas.drawLine(px, top, px, bottom, gridPaint);
                }
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(v, xAxis), px, labelY, textPaint);
            }
        }
        drawYAxis(canvas, axisLeft, Paint.Align.RIGHT, left - 2f * density);
        drawYAxis(canvas, axisRight, Paint.Align.LEFT, right + 2f * density);

        // Each set becomes a plain polyline with circles and optional holes, with no value labels
        // at the entries and no legend, both of which MPAndroidChart draws by default.
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() == 0) continue;
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0) path.moveTo(toPixelX(e.getX()), toPixelY(e.getY()));
                else path.lineTo(toPixelX(e.getX()), toPixelY(e.getY()));
            }
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, linePaint);

            linePaint.setStyle(Paint.Style.FILL);
            float radius = set.getCircleRadius() * density;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float px = toPixelX(e.getX());
                float py = toPixelY(e.getY());
                linePaint.setColor(set.getCircleColor());
                canvas.drawCircle(px, py, radius, linePaint);
                if (set.isDrawCircleHoleEnabled()) {
                    linePaint.setColor(Color.WHITE);
                    canvas.drawCircle(px, py, radius / 2f, linePaint);
                }
            }
        }

        if (highlightedEntry != null && marker != null) {
            marker.draw(canvas, toPixelX(highlightedEntry.getX()), toPixelY(highlightedEntry.getY()));
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, Paint.Align align, float labelX) {
        if (!axis.isEnabled()) return;
        float step = labelStep(yMin, yMax, axis);
        textPaint.setTextAlign(align);
        for (float v = (float) Math.ceil(yMin / step) * step; v <= yMax; v += step) {
            float py = toPixelY(v);
            if (axis.isDrawGridLinesEnabled()) {
                gridPaint.setPathEffect(axis.getGridDashPathEffect());
                canvas.drawLine(left, py, right, py, gridPaint);
            }
            canvas.drawText(axis.getValueFormatter().getFormattedValue(v, axis), labelX, py + textPaint.getTextSize() / 3f, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasEntries()) return super.onTouchEvent(event);
        // Only a finished tap is handled, with no drag, pinch or double-tap zoom as in
        // MPAndroidChart. Tapping the highlighted entry again keeps it highlighted here, while
        // MPAndroidChart clears the highlight.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            highlightNearest(event.getX());
            performClick();
        }
        return true;
    }

    /** Highlights the entry whose x lies nearest the touched pixel, and refreshes the marker. */
    private void highlightNearest(float touchX) {
        computeBounds();
        Entry nearest = null;
        int nearestSet = -1;
        float nearestDistance = Float.MAX_VALUE;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSets().get(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float distance = Math.abs(toPixelX(e.getX()) - touchX);
                if (nearest == null || distance < nearestDistance) {
                    nearest = e;
                    nearestSet = s;
                    nearestDistance = distance;
                }
            }
        }
        highlightedEntry = nearest;
        highlighted = new Highlight(nearest.getX(), nearest.getY(), nearestSet);
        if (marker != null) {
            marker.refreshContent(nearest, highlighted);
        }
        invalidate();
    }
}
