package app.ui2

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import bzh.fluxtv.player.Channel
import bzh.fluxtv.player.GuideActivity
import bzh.fluxtv.player.Programme
import bzh.fluxtv.player.R
import kotlinx.coroutines.CancellationException

// ── Programme loading ─────
/**
 * Fetches the guide for the given channel and swaps it into the list, grouped
 * under day headers. The check (`dayIndex == activity.requestCount`) drops a
 * response that arrives after a newer request was made.
 */
suspend fun GuideActivity.loadGuideDay(channel: Channel, dayIndex: Int) {
    val adapter = programmeAdapter
    val programmes = try {
        ChannelRepository.getProgrammes(applicationContext, channel)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        emptyList<Programme>()
    }
    // Checked after the suspension, so a slow earlier response cannot overwrite a newer channel's
    // list or spinner state.
    if (dayIndex != requestCount) return // a newer selection superseded this one

    programmeLoading.visibility = View.GONE
    if (programmes.isEmpty()) {
        programmeEmpty.setText(R.string.guide_empty)
        programmeEmpty.visibility = View.VISIBLE
        return
    }

    // Group by day for readable headers.
    val grouped = mutableListOf<Any>()
    var lastDay = ""
    // A header goes in whenever the label differs from the previous programme's, so grouping
    // follows input order.
    for (p in programmes) {
        val day = dayLabel(p.start)
        if (day != lastDay) { grouped.add(day); lastDay = day }
        grouped.add(p)
    }
    adapter.items = grouped
    adapter.notifyDataSetChanged()
    Animations.rescheduleLayout(programmeList)
    // Favorer l'ouverture directe sur l'emission en cours.
    adapter.findNowIndex().takeIf { it >= 0 }?.let { idx ->
        (programmeList.layoutManager as LinearLayoutManager)
            .scrollToPositionWithOffset(idx, 120)
    }
}
