/*
 * Value type for one display mode: id, resolution and refresh rate, with equality and hashing over
 * all four fields.
 */
package app.ui2;

public final class DisplayMode {
    public final int id;
    public final int width;
    public final int height;
    public final float hz;

    /**
     * The rate comes first in the parameter list, ahead of id, width and height.
     */
    public DisplayMode(float hz, int id, int width, int height) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.hz = hz;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DisplayMode)) return false;
        DisplayMode dm = (DisplayMode)other;

        if (this.id != dm.id) return false;
        if (this.width != dm.width) return false;
        if (this.height != dm.height) return false;

        // Unlike ==, Float.compare treats NaN as equal to itself and 0.0 as different from -0.0.
        // This matches Float.hashCode, so equal modes also hash alike.
        if (Float.compare(this.hz, dm.hz) != 0) return false;
        return true;
    }

    /**
     * The usual 31-based fold over the fields, in field order.
     */
    public int hashCode() {
        int result = Integer.hashCode(this.id);
        result = Integer.hashCode(this.width) + result * 31;
        result = Integer.hashCode(this.height) + result * 31;
        return Float.hashCode(this.hz) + result * 31;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Mode(id=");
        sb.append(this.id);
        sb.append(", width=");
        sb.append(this.width);
        sb.append(", height=");
        sb.append(this.height);
        sb.append(", hz=");
        sb.append(this.hz);
        sb.append(")");
        return sb.toString();
    }
}
