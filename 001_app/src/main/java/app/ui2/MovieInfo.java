/*
 * Immutable holder of nine movie metadata strings. Equality, hash and text form all cover every
 * field in declaration order, so two instances built from the same values compare equal and hash
 * alike.
 */
package app.ui2;

/** Movie metadata; any field may be null. */
public final class MovieInfo {
    public final String plot;
    public final String cast;
    public final String director;
    public final String genre;
    public final String releaseDate;
    public final String duration;
    public final String rating;
    public final String cover;
    public final String backdrop;

    /**
     * References are stored as given with no checks, so null and empty strings stay distinct
     * values.
     */
    public MovieInfo(String plot, String cast, String director, String genre,
                     String releaseDate, String duration, String rating,
                     String cover, String backdrop) {
        this.plot = plot;
        this.cast = cast;
        this.director = director;
        this.genre = genre;
        this.releaseDate = releaseDate;
        this.duration = duration;
        this.rating = rating;
        this.cover = cover;
        this.backdrop = backdrop;
    }

    @Override
    public boolean equals(Object o) {
        // The identity check returns early without comparing fields; the instanceof test also
        // rejects null.
        if (this == o) return true;
        if (!(o instanceof MovieInfo)) return false;
        MovieInfo info = (MovieInfo) o;
        // areEqual compares null-safely: two null fields match, and a null field never matches a
        // non-null one.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.plot, info.plot)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.cast, info.cast)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.director, info.director)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.genre, info.genre)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.releaseDate, info.releaseDate)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.duration, info.duration)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.rating, info.rating)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.cover, info.cover)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.backdrop, info.backdrop)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Each null field contributes 0, and each step multiplies by 31, wrapping on int overflow.
        // Example: with only backdrop set to "a" the hash is 97; with every field null it is 0.
        int hash = this.plot == null ? 0 : this.plot.hashCode();
        hash = hash * 31 + (this.cast == null ? 0 : this.cast.hashCode());
        hash = hash * 31 + (this.director == null ? 0 : this.director.hashCode());
        hash = hash * 31 + (this.genre == null ? 0 : this.genre.hashCode());
        hash = hash * 31 + (this.releaseDate == null ? 0 : this.releaseDate.hashCode());
        hash = hash * 31 + (this.duration == null ? 0 : this.duration.hashCode());
        hash = hash * 31 + (this.rating == null ? 0 : this.rating.hashCode());
        hash = hash * 31 + (this.cover == null ? 0 : this.cover.hashCode());
        hash = hash * 31 + (this.backdrop == null ? 0 : this.backdrop.hashCode());
        return hash;
    }

    @Override
    public String toString() {
        // Null fields print as the text null, so an instance with every field null prints
        // MovieInfo(plot=null, cast=null, and so on through backdrop=null).
        StringBuilder sb = new StringBuilder();
        sb.append("MovieInfo(plot=");
        sb.append(this.plot);
        sb.append(", cast=");
        sb.append(this.cast);
        sb.append(", director=");
        sb.append(this.director);
        sb.append(", genre=");
        sb.append(this.genre);
        sb.append(", releaseDate=");
        sb.append(this.releaseDate);
        sb.append(", duration=");
        sb.append(this.duration);
        sb.append(", rating=");
        sb.append(this.rating);
        sb.append(", cover=");
        sb.append(this.cover);
        sb.append(", backdrop=");
        sb.append(this.backdrop);
        sb.append(')');
        return sb.toString();
    }
}
