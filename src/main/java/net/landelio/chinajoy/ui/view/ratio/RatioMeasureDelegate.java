package net.landelio.chinajoy.ui.view.ratio;

/**
 * Setters of a view that keeps its width and height in a fixed ratio.
 */
public interface RatioMeasureDelegate {

    /**
     * width : height = widthWeight : heightWeight, with datumMode naming the side that is given.
     */
    void setRatio(RatioDatumMode datumMode, float widthWeight, float heightWeight);

    void setSquare(boolean square);

    /**
     * width / height.
     */
    void setAspectRatio(float aspectRatio);
}
