package net.landelio.chinajoy.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Wrapping rows of image tiles. Rows break like WordWrapView, but the free width of the first
 * row is shared out between its tiles, and later rows use the same gap so equal tiles line up
 * in columns (two tiles of (width - margin) / 2 fill a row edge to edge).
 */
public class WordImageView extends WordWrapView {

    public WordImageView(Context context) {
        super(context);
    }

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WordImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int maxRight = r - l - getPaddingRight();
        int spacing = spacing();

        // The first row decides the horizontal gap.
        int gap = spacing;
        int rowWidth = 0;
        int rowCount = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            if (rowCount > 0 && left + rowWidth + spacing + w > maxRight) {
                break;
            }
            rowWidth += (rowCount > 0 ? spacing : 0) + w;
            rowCount++;
        }
        if (rowCount > 1) {
            gap = spacing + (maxRight - left - rowWidth) / (rowCount - 1);
        }

        int x = left;
        int y = getPaddingTop();
        int rowHeight = 0;
        // Row breaks are decided with the plain spacing, as in the measure pass, so the measured
        // height holds every row; only the positions use the wider gap.
        rowWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (rowWidth > 0 && left + rowWidth + spacing + w > maxRight) {
                x = left;
                y += rowHeight + spacing;
                rowHeight = 0;
                rowWidth = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + gap;
            rowWidth += (rowWidth > 0 ? spacing : 0) + w;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
