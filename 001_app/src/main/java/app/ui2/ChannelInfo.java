/*
 * An immutable holder for six optional text details of a channel, such as its plot and backdrop.
 * Equality, hashing and the text form all cover every field. Two instances built from equal
 * strings therefore compare equal and hash alike.
 */
package app.ui2;

public final class ChannelInfo {
    public final String backdrop;
    public final String duration;
    public final String genre;
    public final String plot;
    public final String rating;
    public final String year;

    /**
     * Any argument may be null, and nothing is checked or trimmed.
     */
    public ChannelInfo(String plot, String genre, String year, String duration, String rating, String backdrop) {
        this.plot = plot;
        this.genre = genre;
        this.year = year;
        this.duration = duration;
        this.rating = rating;
        this.backdrop = backdrop;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof ChannelInfo) {
            ChannelInfo that = (ChannelInfo) other;
            // areEqual treats two nulls as equal, so a field missing on both sides still matches.
            if (kotlin.jvm.internal.Intrinsics.areEqual(this.plot, that.plot) && kotlin.jvm.internal.Intrinsics.areEqual(this.genre, that.genre) && kotlin.jvm.internal.Intrinsics.areEqual(this.year, that.year) && kotlin.jvm.internal.Intrinsics.areEqual(this.duration, that.duration) && kotlin.jvm.internal.Intrinsics.areEqual(this.rating, that.rating) && kotlin.jvm.internal.Intrinsics.areEqual(this.backdrop, that.backdrop)) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        String plot = this.plot;
        // A null field adds 0, which keeps the hash consistent with the null-safe equality above.
        int plotHash = plot == null ? 0 : plot.hashCode();
        String genre = this.genre;
        int genreHash = genre == null ? 0 : genre.hashCode();
        String year = this.year;
        int yearHash = year == null ? 0 : year.hashCode();
        String duration = this.duration;
        int durationHash = duration == null ? 0 : duration.hashCode();
        String rating = this.rating;
        int ratingHash = rating == null ? 0 : rating.hashCode();
        String backdrop = this.backdrop;
        // Fields fold in constructor order with multiplier 31, as
        // ((((plot·31+genre)·31+year)·31+duration)·31+rating)·31+backdrop. For example, an
        // instance with every field null hashes to 0.
        return (((((((((plotHash * 31) + genreHash) * 31) + yearHash) * 31) + durationHash) * 31) + ratingHash) * 31) + (backdrop != null ? backdrop.hashCode() : 0);
    }

    public final String toString() {
        String plot = this.plot;
        String genre = this.genre;
        String year = this.year;
        String duration = this.duration;
        String rating = this.rating;
        String backdrop = this.backdrop;
        // Null fields are appended as the word null.
        StringBuilder sb = new StringBuilder("Info(plot=");
        sb.append(plot);
        sb.append(", genre=");
        sb.append(genre);
        sb.append(", year=");
        sb.append(year);
        sb.append(", duration=");
        sb.append(duration);
        sb.append(", rating=");
        sb.append(rating);
        sb.append(", backdrop=");
        sb.append(backdrop);
        sb.append(")");
        return sb.toString();
    }
}
