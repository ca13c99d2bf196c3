/*
 * Image view sized by a ratio. Each constructor obtains a RatioLayoutDelegate, and onMeasure feeds
 * the parent's measure specs through it and hands the adjusted specs to ImageView.onMeasure. The
 * three setters forward square, aspect-ratio or weighted-ratio settings to the delegate.
 */
package net.landelio.chinajoy.ui.view.ratio.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.landelio.chinajoy.ui.view.ratio.RatioDatumMode;
import net.landelio.chinajoy.ui.view.ratio.RatioLayoutDelegate;
import net.landelio.chinajoy.ui.view.ratio.RatioMeasureDelegate;

public class RatioImageView extends ImageView implements RatioMeasureDelegate {


    /**
     * Guarded by null checks at each use; if absent, measuring falls back to the parent's specs
     * and setSquare, setAspectRatio and setRatio are no-ops.
     */
    private RatioLayoutDelegate mRatioLayoutDelegate;

    public RatioImageView(Context context) {
        // Delegates to the two-argument constructor with null attrs, so the ratio delegate is
        // obtained without XML attributes.
        this(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRatioLayoutDelegate = RatioLayoutDelegate.obtain(this, attrs);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRatioLayoutDelegate = RatioLayoutDelegate.obtain(this, attrs, defStyleAttr);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mRatioLayoutDelegate = RatioLayoutDelegate.obtain(this, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mRatioLayoutDelegate != null) {
            // The specs are replaced only after update has seen the originals, so ImageView
            // measures against the ratio-adjusted specs rather than the parent's.
            mRatioLayoutDelegate.update(widthMeasureSpec, heightMeasureSpec);
            widthMeasureSpec = mRatioLayoutDelegate.getWidthMeasureSpec();
            heightMeasureSpec = mRatioLayoutDelegate.getHeightMeasureSpec();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setSquare(boolean square) {
        if (mRatioLayoutDelegate != null) {
            mRatioLayoutDelegate.setSquare(square);
        }
    }

    @Override
    public void setAspectRatio(float aspectRatio) {
        if (mRatioLayoutDelegate != null) {
            mRatioLayoutDelegate.setAspectRatio(aspectRatio);
        }
    }

    @Override
    public void setRatio(RatioDatumMode datumMode, float widthWeight, float heightWeight) {
        if (mRatioLayoutDelegate != null) {
            mRatioLayoutDelegate.setRatio(datumMode, widthWeight, heightWeight);
        }
    }
}
