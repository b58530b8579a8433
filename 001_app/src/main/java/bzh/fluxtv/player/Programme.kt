/*
 * Models one scheduled programme whose start and stop times are compared against a clock time,
 * defaulting to now.
 */
package bzh.fluxtv.player

data class Programme(
    val start:  Long,
    val stop:   Long,
    val title:  String,
    val desc:   String?,
    val hasArchive: Boolean = false,
) {
    fun isNow(time: Long = System.currentTimeMillis()): Boolean {
        val now = time
        // Start counts as inside the programme, stop does not.
        return now >= start && now < stop
    }

    fun isPast(time: Long = System.currentTimeMillis()): Boolean =
        time >= stop

    /** Progress 0-100 through the programme; a duration below 1 is treated as 1. */
    fun progress(time: Long = System.currentTimeMillis()): Int {
        val dur = (stop - start).coerceAtLeast(1L)
        // E.g. start 0, stop 200, time 50 gives 25.
        return (((time - start).toFloat() / dur) * 100f).toInt().coerceIn(0, 100)
    }
}
