/* Stand-in for MPAndroidChart's Legend (not served): its settings. Nothing is drawn. */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
