package export;

/**
 * The four corners of a rect, in clockwise order.
 */
public enum GlCanvas {
    TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT;

    public static final GlCanvas[] EDGES = values();

    /**
     * @return the next corner clockwise.
     */
    public GlCanvas next() {
        return EDGES[(ordinal() + 1) % 4];
    }

    /**
     * @return the next corner counter-clockwise.
     */
    public GlCanvas previous() {
        return EDGES[(ordinal() + 3) % 4];
    }

    /**
     * @return the corner diagonally across.
     */
    public GlCanvas opposite() {
        return EDGES[(ordinal() + 2) % 4];
    }

    public boolean isLeft() {
        return this == TOP_LEFT || this == BOTTOM_LEFT;
    }

    public boolean isTop() {
        return this == TOP_LEFT || this == TOP_RIGHT;
    }
}
