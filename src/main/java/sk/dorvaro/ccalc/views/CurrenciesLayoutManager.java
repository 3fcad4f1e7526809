/*
 * Linear layout manager that turns down every request to scroll a child's rectangle into view.
 */
package sk.dorvaro.ccalc.views;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CurrenciesLayoutManager extends LinearLayoutManager {

  public CurrenciesLayoutManager(Context context, int orientation, boolean reverseLayout) {
    super(context, orientation, reverseLayout);
  }

  /**
   * Returns false without scrolling, so focusing something inside a row, or asking to show part of
   * a child, never moves the list. Both overloads are overridden, so neither route scrolls.
   */
  @Override
  public boolean requestChildRectangleOnScreen(RecyclerView parent,
                                               View child,
                                               Rect rect,
                                               boolean immediate,
                                               boolean focusedChildVisible) {
    return false;
  }

  @Override
  public boolean requestChildRectangleOnScreen(RecyclerView parent,
                                               View child,
                                               Rect rect,
                                               boolean immediate) {
    return false;
  }
}
