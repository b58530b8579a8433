/*
 * Value type for the details of one series: episodes grouped in a LinkedHashMap keyed by Integer,
 * plus optional text fields for plot, cover, backdrop, genre, rating and year. Equality, hashing
 * and toString cover every field.
 */
package app.ui2;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;

public final class SeriesDetails {
    /**
     * A LinkedHashMap iterates in insertion order, so seasons come out in the order they were
     * added. Map.equals ignores that order, so two details holding the same seasons added in a
     * different order still compare equal.
     */
    public final LinkedHashMap<Integer, java.util.List<bzh.fluxtv.player.Episode>> seasons;
    
    public final String plot;
    public final String cover;
    public final String backdrop;
    public final String genre;
    public final String rating;
    public final String year;

    /**
     * The map reference is stored as passed. Later changes made through it by the caller show
     * through here and alter equals and hashCode.
     */
    public SeriesDetails(LinkedHashMap linkedHashMap, String plot, String cover, String backdrop, String genre, String rating, String year) {
        this.seasons = linkedHashMap;
        this.plot = plot;
        this.cover = cover;
        this.backdrop = backdrop;
        this.genre = genre;
        this.rating = rating;
        this.year = year;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SeriesDetails)) return false;
        SeriesDetails o2 = (SeriesDetails)o;
        // Intrinsics.areEqual is null-safe, so two null plots count as equal.
        if (!Intrinsics.areEqual(seasons, o2.seasons)) return false;
        if (!Intrinsics.areEqual(plot, o2.plot)) return false;
        if (!Intrinsics.areEqual(cover, o2.cover)) return false;
        if (!Intrinsics.areEqual(backdrop, o2.backdrop)) return false;
        if (!Intrinsics.areEqual(genre, o2.genre)) return false;
        if (!Intrinsics.areEqual(rating, o2.rating)) return false;
        if (!Intrinsics.areEqual(year, o2.year)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // seasons is hashed without a null check, so it must not be null. Each text field adds 0
        // when null, within the usual 31-based fold.
        int hash = this.seasons.hashCode();
        
        int plotHash = this.plot == null ? 0 : this.plot.hashCode();
        hash = plotHash + hash * 31;

        int coverHash = this.cover == null ? 0 : this.cover.hashCode();
        hash = coverHash + hash * 31;

        int backdropHash = this.backdrop == null ? 0 : this.backdrop.hashCode();
        hash = backdropHash + hash * 31;

        int genreHash = this.genre == null ? 0 : this.genre.hashCode();
        hash = genreHash + hash * 31;

        int ratingHash = this.rating == null ? 0 : this.rating.hashCode();
        hash = ratingHash + hash * 31;

        int yearHash = this.year == null ? 0 : this.year.hashCode();
        return yearHash + hash * 31;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SeriesDetails(seasons=");
        sb.append(this.seasons);
        sb.append(", plot=");
        sb.append(this.plot);
        sb.append(", cover=");
        sb.append(this.cover);
        sb.append(", backdrop=");
        sb.append(this.backdrop);
        sb.append(", genre=");
        sb.append(this.genre);
        sb.append(", rating=");
        sb.append(this.rating);
        sb.append(", year=");
        return sb.append(this.year).append(")").toString();
    }
}
