/*
 * A ViewGroup that flows its non-GONE children into rows. onMeasure measures each child against
 * the parent's specs and replays the row breaks to find the height and the widest row. onLayout
 * replays the same breaks to place the children, so both passes must keep the same rule. spacing()
 * is protected so that subclasses use the same gap.
 */
package net.landelio.chinajoy.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right in rows and starts a new row when the next child would not
 * fit, like words in a paragraph. Children keep their own measured size.
 */
public class WordWrapView extends ViewGroup {

    /**
     * Gaps between neighbours in a row and between rows, in dp.
     */
    private static final int SPACING_DP = 8;

    public WordWrapView(Context context) {
        super(context);
    }

    public WordWrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WordWrapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected int spacing() {
        // 8 dp rounded to pixels, e.g. 12 at density 1.5 and 22 at density 2.75.
        return (int) (SPACING_DP * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit everything goes in one row.
        int maxRowWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int spacing = spacing();

        int rowWidth = 0;
        int rowHeight = 0;
        int widest = 0;
        int totalHeight = 0;
        boolean firstRow = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChild accounts for this view's padding but not for child margins, so margins
            // play no part in the layout.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // rowWidth > 0 keeps a child wider than the row on a row of its own instead of leaving
            // an empty row. Example: limit 300, spacing 20, widths 100, 100, 100: the row reaches
            // 220, then 220 + 20 + 100 = 340 > 300, so the third child starts row two.
            if (rowWidth > 0 && rowWidth + spacing + w > maxRowWidth) {
                // The firstRow flag adds spacing only between rows, never above the first one.
                totalHeight += (firstRow ? 0 : spacing) + rowHeight;
                firstRow = false;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += (rowWidth > 0 ? spacing : 0) + w;
            rowHeight = Math.max(rowHeight, h);
            widest = Math.max(widest, rowWidth);
        }
        // Closes the last open row; with no visible children the height is padding only.
        if (rowWidth > 0) {
            totalHeight += (firstRow ? 0 : spacing) + rowHeight;
        }

        // EXACTLY takes the given width, AT_MOST takes the widest row plus padding capped at the
        // limit, and UNSPECIFIED takes the widest row plus padding.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : widest + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        int height = totalHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions are relative to this view, so the right limit is its width minus right
        // padding.
        int maxRight = r - l - getPaddingRight();
        int spacing = spacing();
        int left = getPaddingLeft();
        int y = getPaddingTop();
        int rowWidth = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same break rule as onMeasure.
            if (rowWidth > 0 && left + rowWidth + spacing + w > maxRight) {
                y += rowHeight + spacing;
                rowWidth = 0;
                rowHeight = 0;
            }
            int x = left + rowWidth + (rowWidth > 0 ? spacing : 0);
            child.layout(x, y, x + w, y + h);
            // rowWidth becomes the distance from the left padding to the last child's right edge,
            // which is what the next x and break test need.
            rowWidth = x + w - left;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
