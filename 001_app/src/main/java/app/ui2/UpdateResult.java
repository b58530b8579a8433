/*
 * Immutable update-check value whose equals, hashCode and toString cover all eight fields. The
 * constructor's mask lets callers leave any field except available at its default.
 */
package app.ui2;

/**
 * Result of an update check.
 */
public final class UpdateResult {

    public final boolean available;
    public final int versionCode;
    public final String versionName;
    public final String apkUrl;
    public final String notes;
    public final boolean force;
    public final String sha256;
    /** Set when the check failed. */
    public final String error;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UpdateResult)) return false;
        UpdateResult result = (UpdateResult) o;
        if (this.available != result.available) return false;
        if (this.versionCode != result.versionCode) return false;
        // versionName, apkUrl, notes and sha256 are compared with equals called on this instance's
        // value, so these fields must be non-null here; only error is compared null-safely.
        if (!versionName.equals(result.versionName)) return false;
        if (!apkUrl.equals(result.apkUrl)) return false;
        if (!notes.equals(result.notes)) return false;
        if (this.force != result.force) return false;
        if (!sha256.equals(result.sha256)) return false;
        if (!java.util.Objects.equals(error, result.error)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Fields are mixed in declaration order with a factor of 31; a null error adds 0.
        int hash = Boolean.hashCode(available);
        hash = hash * 31 + Integer.hashCode(versionCode);
        hash = hash * 31 + versionName.hashCode();
        hash = hash * 31 + apkUrl.hashCode();
        hash = hash * 31 + notes.hashCode();
        hash = hash * 31 + Boolean.hashCode(force);
        hash = hash * 31 + sha256.hashCode();
        hash = hash * 31 + (error == null ? 0 : error.hashCode());
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The text form starts with Result( rather than the class name.
        sb.append("Result(available=");
        sb.append(available);
        sb.append(", versionCode=");
        sb.append(versionCode);
        sb.append(", versionName=");
        sb.append(versionName);
        sb.append(", apkUrl=");
        sb.append(apkUrl);
        sb.append(", notes=");
        sb.append(notes);
        sb.append(", force=");
        sb.append(force);
        sb.append(", sha256=");
        sb.append(sha256);
        sb.append(", error=");
        sb.append(error);
        sb.append(')');
        return sb.toString();
    }

    /** Bits of {@code mask} replace the matching arguments (from versionCode on) with their defaults. */
    public UpdateResult(boolean available, int versionCode, String versionName, String apkUrl, String notes,
                        boolean force, String sha256, String error, int mask) {
        // Example: mask 254 sets every bit from 2 to 128, so only available keeps its argument and
        // the rest become 0, empty strings, false and null. Bit 1 is never checked, so available
        // always comes from the argument.
        if ((mask & 2) != 0) {
            versionCode = 0;
        }
        if ((mask & 4) != 0) {
            versionName = "";
        }
        if ((mask & 8) != 0) {
            apkUrl = "";
        }
        if ((mask & 16) != 0) {
            notes = "";
        }
        if ((mask & 32) != 0) {
            force = false;
        }
        if ((mask & 64) != 0) {
            sha256 = "";
        }
        if ((mask & 128) != 0) {
            error = null;
        }

        // Fields are assigned only after the mask is applied, so a value passed for a masked
        // argument is discarded.
        this.available = available;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.apkUrl = apkUrl;
        this.notes = notes;
        this.force = force;
        this.sha256 = sha256;
        this.error = error;
    }
}
