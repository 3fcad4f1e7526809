/* Stand-in for MPAndroidChart's LineDataSet (not served): a line's entries and its style. */
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * The style setters only store their values; MPAndroidChart draws the line with them.
 */
public class LineDataSet {

    private final List<Entry> values;
    private final String label;
    private float lineWidth;
    private int color;
    private int circleColor;
    private int valueTextColor;
    private float valueTextSize;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public List<Entry> getValues() { return values; }

    public void setLineWidth(float width) { lineWidth = width; }

    public void setColor(int color) { this.color = color; }

    public void setCircleColor(int color) { circleColor = color; }

    public void setValueTextColor(int color) { valueTextColor = color; }

    public void setValueTextSize(float size) { valueTextSize = size; }
}
