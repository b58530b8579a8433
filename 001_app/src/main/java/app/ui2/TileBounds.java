package app.ui2;

/**
 * Mutable float rectangle plus an index. Fields are written in place and nothing is copied.
 */
public final class TileBounds {
    public float bottom;
    public float left;
    public float right;
    public float top;
    public int index;
}
