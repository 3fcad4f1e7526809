/*
 * Stand-in for MPAndroidChart's AxisBase (not served): an axis' settings and label formatter.
 * Nothing is drawn.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {

    protected int gridColor;
    protected float gridLineWidth;
    protected int axisLineColor;
    protected float granularity;
    protected int labelCount;
    protected ValueFormatter valueFormatter;

    public void setGridColor(int color) { gridColor = color; }

    public void setGridLineWidth(float width) { gridLineWidth = width; }

    public void setAxisLineColor(int color) { axisLineColor = color; }

    public void setGranularity(float granularity) { this.granularity = granularity; }

    /**
     * The force flag is ignored here; in MPAndroidChart it forces exactly that many labels.
     */
    public void setLabelCount(int count, boolean force) { labelCount = count; }

    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }
}
