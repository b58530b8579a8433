/*
 * Immutable stream entry whose replay flag and VOD check are computed from its fields on each
 * call, not stored.
 */
package bzh.fluxtv.player

import app.ui2.UrlUtils

data class Channel @JvmOverloads constructor(
    val id: String,
    val name: String,
    val url: String,
    val logo: String?,
    val group: String,
    val tvgId: String?,
    val userAgent: String? = null,
    val trailer: String? = null,
    val num: Int = 0,
    val archiveDays: Int = 0,
    val seriesId: String? = null,
    val year: String? = null
) {
    /**
     * True only for a positive archive window, so the default of 0 means no replay.
     */
    val hasReplay: Boolean
        get() = archiveDays > 0

    fun isVod(): Boolean = UrlUtils.isVod(url)
}
