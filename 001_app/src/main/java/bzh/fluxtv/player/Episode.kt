package bzh.fluxtv.player

import java.util.Locale

/** Épisode d'une série Xtream (get_series_info). */
data class Episode(
    val id: String,
    val title: String,
    val season: Int,
    val episodeNum: Int,
    val ext: String,
    val plot: String?,
    val image: String?,
) {
    /** Numéro court de l'épisode, par exemple « S01E02 ». */
    val label: String
        get() = String.format(Locale.ROOT, "S%02dE%02d", season, episodeNum)

    val cover: String?
        get() = image
}
