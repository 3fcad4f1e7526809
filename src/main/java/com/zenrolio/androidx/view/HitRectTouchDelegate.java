package com.zenrolio.androidx.view;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Sends touches inside rect (in the parent's coordinates) to view.
 */
public class HitRectTouchDelegate extends TouchDelegate {
    public HitRectTouchDelegate(Rect rect, View view) {
        super(rect, view);
    }
}
