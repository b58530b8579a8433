package app.ui2;

/**
 * One spark of the splash backdrop. Fields are written in place and nothing is copied.
 */
public final class Spark {
    public float width;
    public float angle;
    public float speed;
    public float distance;
    public int color;
}
