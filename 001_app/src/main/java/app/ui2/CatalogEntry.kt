package app.ui2

/** Entrée du catalogue de démonstration : chaîne en direct ou film. */
data class CatalogEntry @JvmOverloads constructor(
    val tvgId: String?,
    val number: Int,
    val name: LocalizedText,
    val logo: String,
    val isLive: Boolean,
    val url: String,
    val logoEn: String? = null,
    val plotRes: Int = 0,
    val genreRes: Int = 0,
    val minutes: Int = 0,
    val backdrop: String? = null,
)
