/*
 * Stand-in for MPAndroidChart's LineChart (com.github.PhilJay:MPAndroidChart, not served): a chart
 * renderer. It holds its LineData and settings and draws nothing. A tap picks the entry nearest in
 * x to the tapped point of the content width and hands it to the selection listener.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class LineChart extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private LineData data;
    private OnChartValueSelectedListener selectionListener;
    private boolean touchEnabled = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() { return description; }

    public Legend getLegend() { return legend; }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public ViewPortHandler getViewPortHandler() { return viewPortHandler; }

    public LineData getData() { return data; }

    public void setData(LineData data) {
        this.data = data;
    }

    public void clear() {
        data = null;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * These setters ignore their arguments, unlike MPAndroidChart, where they change grid,
     * offsets, zoom, hardware drawing and animation.
     */
    public void setDrawGridBackground(boolean enabled) {}

    public void setMaxVisibleValueCount(int count) {}

    public void setDragEnabled(boolean enabled) {}

    public void setScaleEnabled(boolean enabled) {}

    public void setNoDataText(String text) {}

    public void setHardwareAccelerationEnabled(boolean enabled) {}

    public void setExtraOffsets(float left, float top, float right, float bottom) {}

    public void setExtraBottomOffset(float offset) {}

    public void notifyDataSetChanged() {}

    public void fitScreen() {}

    public void resetZoom() {}

    public void resetViewPortOffsets() {}

    public void animateX(int durationMillis) {}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewPortHandler.setChartDimens(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && data != null && selectionListener != null) {
            List<Entry> values = data.getDataSetByIndex(0).getValues();
            float left = viewPortHandler.contentLeft();
            float width = viewPortHandler.contentRight() - left;
            float first = values.get(0).getX();
            float last = values.get(values.size() - 1).getX();
            // Unlike MPAndroidChart's gesture handling, only a lift maps the touch linearly from
            // content width to the x range: width 100, x from 0 to 10, touch at 30 gives x = 3,
            // and the entry nearest 3 is selected.
            float x = width > 0 ? first + (event.getX() - left) / width * (last - first) : first;
            Entry nearest = values.get(0);
            for (Entry entry : values) {
                if (Math.abs(entry.getX() - x) < Math.abs(nearest.getX() - x)) {
                    nearest = entry;
                }
            }
            selectionListener.onValueSelected(nearest, new Highlight(nearest.getX(), nearest.getY(), 0));
        }
        return true;
    }
}
