/* Stand-in for MPAndroidChart's Description (not served): its settings. Nothing is drawn. */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
