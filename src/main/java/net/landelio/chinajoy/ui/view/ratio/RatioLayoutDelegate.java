/*
 * The owning view passes its incoming specs to update and then reads the adjusted pair through the
 * two getters. Before the first update both getters return 0. The setters change the stored ratio
 * and request a layout, so the next measure pass picks it up.
 */
package net.landelio.chinajoy.ui.view.ratio;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import net.landelio.chinajoy.R;

/**
 * Turns a view's measure specs into specs that keep the configured ratio. The ratio comes from
 * the layout attributes (ratio_datumMode, ratio_widthWeight, ratio_heightWeight, ratio_square,
 * ratio_aspectRatio) or from the setters; square wins over aspectRatio, which wins over the
 * weights. Without any ratio the specs pass through unchanged.
 */
public class RatioLayoutDelegate {

    /**
     * The view whose layout is re-requested when a setter changes the ratio.
     */
    private final View target;
    private RatioDatumMode datumMode = RatioDatumMode.DATUM_AUTO;
    private float widthWeight;
    private float heightWeight;
    private boolean square;
    private float aspectRatio;

    /**
     * The specs from the last update, adjusted or passed through.
     */
    private int widthMeasureSpec;
    private int heightMeasureSpec;

    private RatioLayoutDelegate(View target, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.target = target;
        if (attrs != null) {
            // Attributes that are not set keep the defaults 0 and false, which together mean no
            // ratio. recycle releases the array once the values are copied out.
            TypedArray a = target.getContext().obtainStyledAttributes(attrs, R.styleable.RatioLayout,
                    defStyleAttr, defStyleRes);
            // Any value other than 1 or 2, including a missing attribute, gives AUTO.
            datumMode = RatioDatumMode.valueOf(a.getInt(R.styleable.RatioLayout_ratio_datumMode, 0));
            widthWeight = a.getFloat(R.styleable.RatioLayout_ratio_widthWeight, 0f);
            heightWeight = a.getFloat(R.styleable.RatioLayout_ratio_heightWeight, 0f);
            square = a.getBoolean(R.styleable.RatioLayout_ratio_square, false);
            aspectRatio = a.getFloat(R.styleable.RatioLayout_ratio_aspectRatio, 0f);
            a.recycle();
        }
    }

    /**
     * The bound only limits which views may own a delegate; the constructor itself needs just a
     * View.
     */
    public static <T extends View & RatioMeasureDelegate> RatioLayoutDelegate obtain(T target, AttributeSet attrs) {
        return obtain(target, attrs, 0, 0);
    }

    public static <T extends View & RatioMeasureDelegate> RatioLayoutDelegate obtain(T target, AttributeSet attrs, int defStyleAttr) {
        return obtain(target, attrs, defStyleAttr, 0);
    }

    public static <T extends View & RatioMeasureDelegate> RatioLayoutDelegate obtain(T target, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        return new RatioLayoutDelegate(target, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * width / height, or 0 when no ratio is set.
     */
    private float ratio() {
        if (square) {
            return 1f;
        }
        // A zero or negative aspectRatio is ignored here, so the weights are checked next.
        if (aspectRatio > 0) {
            return aspectRatio;
        }
        if (widthWeight > 0 && heightWeight > 0) {
            // Example: weights 16 and 9 give about 1.78. If either weight is 0 the result is no
            // ratio.
            return widthWeight / heightWeight;
        }
        return 0f;
    }

    public void update(int widthMeasureSpec, int heightMeasureSpec) {
        this.widthMeasureSpec = widthMeasureSpec;
        this.heightMeasureSpec = heightMeasureSpec;
        float ratio = ratio();
        if (ratio <= 0) {
            return;
        }
        RatioDatumMode mode = datumMode;
        // Height is the datum only when height is exact and width is not; every other case,
        // including neither being exact, uses width. Example: width AT_MOST and height EXACTLY 300
        // picks height.
        if (mode == RatioDatumMode.DATUM_AUTO) {
            if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.EXACTLY
                    && View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY) {
                mode = RatioDatumMode.DATUM_HEIGHT;
            } else {
                mode = RatioDatumMode.DATUM_WIDTH;
            }
        }
        if (mode == RatioDatumMode.DATUM_WIDTH) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // Adding 0.5 before the cast rounds to the nearest pixel. Example: width 1000 at ratio
            // 1.5 gives 666.67 + 0.5, so the height is 667.
            int height = (int) (width / ratio + 0.5f);
            // Both sides become EXACTLY even when the parent gave AT_MOST or UNSPECIFIED. With
            // UNSPECIFIED the size may be 0, which gives a 0 height.
            this.widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            this.heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        } else {
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            // Example: height 300 at ratio 1.5 gives 450 + 0.5, so the width is 450.
            int width = (int) (height * ratio + 0.5f);
            this.widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            this.heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        }
    }

    public int getWidthMeasureSpec() {
        return widthMeasureSpec;
    }

    public int getHeightMeasureSpec() {
        return heightMeasureSpec;
    }

    /**
     * Clears square and aspectRatio, which would otherwise outrank the new weights; a null mode
     * becomes AUTO.
     */
    public void setRatio(RatioDatumMode datumMode, float widthWeight, float heightWeight) {
        this.datumMode = datumMode == null ? RatioDatumMode.DATUM_AUTO : datumMode;
        this.widthWeight = widthWeight;
        this.heightWeight = heightWeight;
        this.square = false;
        this.aspectRatio = 0f;
        target.requestLayout();
    }

    /**
     * Leaves aspectRatio and the weights as they are, so setSquare(false) falls back to them.
     */
    public void setSquare(boolean square) {
        this.square = square;
        target.requestLayout();
    }

    /**
     * Clears square so that a positive value takes effect; a value of 0 or less falls back to the
     * weights.
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        this.square = false;
        target.requestLayout();
    }
}
