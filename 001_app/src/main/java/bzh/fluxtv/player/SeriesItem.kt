/*
 * Holds one series' listing details; @JvmOverloads lets Java callers omit backdrop and year, which
 * default to null.
 */
package bzh.fluxtv.player

data class SeriesItem @JvmOverloads constructor(
    val seriesId: String,
    val name:     String,
    val cover:    String?,
    val plot:     String?,
    val genre:    String?,
    val rating:   String?,
    val backdrop: String? = null,
    val year:     String? = null,
)
