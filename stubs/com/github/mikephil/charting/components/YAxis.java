/* Stand-in for MPAndroidChart's YAxis (not served): a y axis' settings. Nothing is drawn. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
