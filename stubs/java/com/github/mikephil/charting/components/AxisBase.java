/* Stand-in for MPAndroidChart (not served by any registry): only the members this app calls. */
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase {
    private static final IAxisValueFormatter DEFAULT_FORMATTER = new IAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
        }
    };

    private boolean enabled = true;
    private float granularity;
    private boolean drawGridLines = true;
    private DashPathEffect gridDashPathEffect;
    private boolean axisMinimumSet;
    private float axisMinimum;
    private IAxisValueFormatter valueFormatter;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The smallest step between two labels. */
    public void setGranularity(float granularity) {
        // MPAndroidChart also turns granularity on here; this stub only stores the value.
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public DashPathEffect getGridDashPathEffect() {
        return gridDashPathEffect;
    }

    public void setAxisMinimum(float min) {
        // MPAndroidChart also recomputes the axis range here; this stub only records the minimum.
        axisMinimumSet = true;
        axisMinimum = min;
    }

    public boolean isAxisMinimumSet() {
        return axisMinimumSet;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** The formatter set, else one that prints the plain value. */
    public IAxisValueFormatter getValueFormatter() {
        // MPAndroidChart's default uses the axis's computed decimal count; this one prints 2.0 as
        // "2" and 2.5 as "2.5".
        return valueFormatter != null ? valueFormatter : DEFAULT_FORMATTER;
    }
}
