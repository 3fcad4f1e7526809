/*
 * Lays out a header view and a set of square app tiles: child 0 is taken as an ImageView header
 * stretched across the top, and every later child becomes a tile. onMeasure picks grid or
 * single-column mode from the height-to-width ratio, works out padding, column count, tile size
 * and row count, and stores them in fields. onLayout reads those fields, so it depends on a
 * measure pass having run first. Grid tiles are clamped between density-scaled bounds, while list
 * tiles shrink so that up to six rows fit the available height. When a controller is set,
 * visibility changes of the direct parent are passed on to it.
 */
package com.zenrolio.foundation.android.userinteraction.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import promo.DrawerController;

public class CrossPromoDrawerPlusAppListView extends ViewGroup {

    public interface AppClickListener {

    }

    /**
     * Gap in pixels, recomputed on each measure as 2.5% of the width in grid mode or 5% in list
     * mode; both passes add it on each side of a tile.
     */
    private int padding;
    /**
     * Pixel bounds set by initSizes; minItemSize also decides how many grid columns fit.
     */
    private int maxItemSize;
    private int minItemSize;
    private DrawerController controller;
    /**
     * Between 1 and 3, written by updateColumnCount during measure and read by onLayout.
     */
    private int columns;

    /**
     * Stored by the grid branch of onMeasure for onLayout; the list branch does not update it.
     */
    private int rowCount;

    /**
     * Chosen in onMeasure; onLayout must follow the same mode so that positions match the measured
     * sizes.
     */
    private boolean useGrid;

    /**
     * Child 0, captured in onMeasure; onLayout dereferences it, so measure must run before layout
     * whenever children exist.
     */
    private ImageView closeButton;

    private final OnClickListener closeClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            getAppClickListener(CrossPromoDrawerPlusAppListView.this);
        }
    };

    // No listener is ever stored, so there is none to return.
    static AppClickListener getAppClickListener(CrossPromoDrawerPlusAppListView view) {
        return null;
    }

    /**
     * Tries 3 and then 2 columns and keeps the first whose tile, after 2*padding is taken off each
     * cell, is strictly above minItemSize; otherwise it uses 1. Example: width 1000, padding 25,
     * density 3 (min 240): 950/3 - 50 = 266 > 240, so 3 columns.
     */
    private void updateColumnCount(int width) {
        int availableWidth = width - 2 * padding;
        for (int numOfColumns = 3; numOfColumns > 1; --numOfColumns) {
            int itemSize = availableWidth / numOfColumns - 2 * padding;
            if (itemSize > minItemSize) {
                columns = numOfColumns;
                return;
            }
        }
        columns = 1;
    }

    /**
     * Max is tested first; with the 120 and 80 unit bounds the range is never empty.
     */
    private int clampItemSize(int itemSize) {
        if (itemSize > maxItemSize) {
            return maxItemSize;
        } else if (itemSize < minItemSize) {
            return minItemSize;
        }
        return itemSize;
    }

    /**
     * Ceiling division of the tile count (children minus the header) by the column count: 7 tiles
     * over 3 columns gives 2, plus 1 for the remainder, so 3 rows; no tiles gives 0. columnCount
     * is at least 1 as set by updateColumnCount.
     */
    private int computeRowCount(int columnCount) {
        int rowCount = (getChildCount() - 1) / columnCount;
        if ((getChildCount() - 1) % columnCount > 0) {
            rowCount++;
        }
        return rowCount;
    }

    /**
     * Converts 120 and 80 density-independent units to pixels, truncating: at density 3 that is
     * 360 and 240. Every constructor calls this, so measure never sees zero bounds.
     */
    private void initSizes() {
        maxItemSize = (int) (120 * getContext().getResources().getDisplayMetrics().density);
        minItemSize = (int) (80 * getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Grid is chosen when the height is less than twice the width: 1000 by 1500 gives 1.5 and a
     * grid, while 1000 by 2400 gives 2.4 and a single column. A zero height size falls back to the
     * parent's measured height, which requires the parent to be a View.
     */
    private boolean shouldUseGrid(int widthSize, int heightSize) {
        float heightOverWidth;
        if (heightSize == 0) {
            heightOverWidth = ((View) getParent()).getMeasuredHeight() / (float) widthSize;
        } else {
            heightOverWidth = heightSize / (float) widthSize;
        }
        return heightOverWidth < 2.0f;
    }

    public CrossPromoDrawerPlusAppListView(Context context) {
        super(context);
        initSizes();
    }

    @Override
    protected android.view.ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // With no children closeButton may never have been set, so layout stops here.
        if (getChildCount() == 0) {
            return;
        }
        int offsetY = 0;
        int width = right - left;
        closeButton.layout(0, 0, width, closeButton.getMeasuredHeight());
        offsetY += closeButton.getMeasuredHeight();

        if (useGrid) {
            // Full cell pitch including the gaps, unlike the measured tile size, which subtracts
            // 2*padding and is clamped; each tile is therefore centred in a wider slot.
            int cellSize = (width - 2 * padding) / columns;

            for (int row = 0; row < rowCount; row++) {
                int maxItemHeight = 0;

                for (int column = 0; column < columns; column++) {
                    // dealing with the last row of the table, where there might not
                    // be enough elements left to fill the row
                    if (row * columns + column + 1 > getChildCount() - 1) {
                        continue;
                    }
                    // The index is shifted by one because child 0 is the header.
                    View child = getChildAt(row * columns + column + 1);
                    final int childWidth = child.getMeasuredWidth();
                    final int childHeight = child.getMeasuredHeight();
                    int childX = cellSize * column + (cellSize - childWidth) / 2;
                    // adjusting for padding:
                    childX += padding;
                    int childY = offsetY;
                    childY += padding;
                    child.layout(childX, childY, childX + childWidth, childY + childHeight);
                    maxItemHeight = Math.max(maxItemHeight, childHeight);
                }

                // Rows advance by their tallest tile plus a gap above and below.
                offsetY += maxItemHeight + 2 * padding;
            }
        } else {
            for (int i = 1; i < getChildCount(); i++) {
                View child = getChildAt(i);
                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();
                // Centres the tile inside the width left after padding on both sides.
                int childX = (width - 2 * padding - childWidth) / 2;
                int childY = offsetY;
                // adjusting for padding:
                childX += padding;
                childY += padding;
                child.layout(childX, childY, childX + childWidth, childY + childHeight);
                offsetY += childHeight + 2 * padding;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height = 0;
        // The cast fails unless child 0 is an ImageView.
        closeButton = (ImageView) getChildAt(0);

        // A raw height spec of 0 means UNSPECIFIED mode, so the header takes its natural height.
        closeButton.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), 0);
        height += closeButton.getMeasuredHeight();

        useGrid = shouldUseGrid(widthSize, heightSize);
        // Width 1000 gives a padding of 25 in grid mode or 50 in list mode.
        padding = (int) (widthSize * (useGrid ? 0.025f : 0.05f));

        if (useGrid) {
            updateColumnCount(widthSize);
            // Example: width 1000 gives padding 25, 3 columns and 950/3 - 50 = 266, which stays
            // 266 after clamping to 240..360 at density 3. The EXACTLY spec below makes the tiles
            // square.
            int cellSize = (widthSize - 2 * padding) / columns - (2 * padding);

            cellSize = clampItemSize(cellSize);

            int childSizeSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);

            rowCount = computeRowCount(columns);

            for (int row = 0; row < rowCount; row++) {
                int maxItemHeight = 0;

                for (int column = 0; column < columns; column++) {
                    // dealing with the last row of the table, where there might not
                    // be enough elements left to fill the row
                    if (row * columns + column + 1 > getChildCount() - 1) {
                        continue;
                    }

                    View child = getChildAt(row * columns + column + 1);
                    child.measure(childSizeSpec, childSizeSpec);
                    maxItemHeight = Math.max(maxItemHeight, child.getMeasuredHeight());
                }

                height += maxItemHeight + 2 * padding;
            }
        } else {
            // Starts as the width minus two paddings on each side, capped at maxItemSize: width
            // 1000, padding 50 and density 3 give min(800, 360) = 360.
            int cellSize = Math.min(widthSize - 2 * padding - 2 * padding, maxItemSize);

            int totalHeight = heightSize;
            if (totalHeight == 0) {
                totalHeight = ((View) getParent()).getMeasuredHeight();
            }

            int availableHeight;
            // Reached only when both the spec and the parent height are 0; the result is negative,
            // which turns off the shrink below.
            if (totalHeight == 0) {
                availableHeight = heightSize - closeButton.getMeasuredHeight();
            } else {
                availableHeight = totalHeight - closeButton.getMeasuredHeight();
            }

            // Sizing assumes at most six rows; this local hides the field, which keeps whatever
            // the grid pass left in it.
            int rowCount = Math.min(6, getChildCount() - 1);

            // Shrinks only when the rows would overflow a positive height, and never below 57% of
            // the starting size. Example: 6 rows, available 1800, padding 50, cell 360: 460*6 =
            // 2760 > 1800, so max(1800/6 - 100, 205) = 205. With no tiles rowCount is 0, the
            // product is 0, and the division is never reached.
            if (availableHeight > 0 && (cellSize + 2 * padding) * rowCount > availableHeight) {
                cellSize = Math.max(availableHeight / rowCount - 2 * padding, (int) (cellSize * 0.57f));
                cellSize = Math.min(cellSize, maxItemSize);
            }

            int childSizeSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);

            for (int i = 1; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(childSizeSpec, childSizeSpec);
                height += child.getMeasuredHeight() + 2 * padding;
            }
        }

        // Adds a bottom gap after the last row.
        height += padding;

        // Never smaller than the offered height, so the view fills a parent of fixed height.
        setMeasuredDimension(widthSize, Math.max(height, heightSize));
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Forwards only changes of the direct parent, not of other ancestors.
        if (controller != null && changedView == getParent()) {
            controller.onVisibilityChanged(visibility);
        }
    }

    public void setAppClickListener(AppClickListener appClickListener) {
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new LayoutParams(p);
    }

    public CrossPromoDrawerPlusAppListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSizes();
    }

    public CrossPromoDrawerPlusAppListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initSizes();
    }

    public CrossPromoDrawerPlusAppListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSizes();
    }

}
