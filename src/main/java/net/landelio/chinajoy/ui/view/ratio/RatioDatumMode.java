package net.landelio.chinajoy.ui.view.ratio;

/**
 * Which side of a ratio view is taken from the parent's measure spec; the other side follows the
 * ratio. AUTO takes the side whose spec is exact, width first.
 */
public enum RatioDatumMode {
    DATUM_AUTO,
    DATUM_WIDTH,
    DATUM_HEIGHT;

    /**
     * Maps the XML enum value (0 auto, 1 width, 2 height) to a mode.
     */
    static RatioDatumMode valueOf(int value) {
        switch (value) {
            case 1:
                return DATUM_WIDTH;
            case 2:
                return DATUM_HEIGHT;
            default:
                return DATUM_AUTO;
        }
    }
}
