/* Stand-in for MPAndroidChart's ViewPortHandler (not served): the chart's content area, in pixels. */
package com.github.mikephil.charting.utils;

public class ViewPortHandler {

    private float chartWidth;

    public void setChartDimens(float width, float height) {
        chartWidth = width;
    }

    public float contentLeft() { return 0; }

    public float contentRight() { return chartWidth; }
}
