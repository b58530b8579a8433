package app.ui2

import androidx.recyclerview.widget.LinearLayoutManager
import bzh.fluxtv.player.GuideActivity
import bzh.fluxtv.player.Programme

/**
 * Runs one of the guide's deferred UI actions, chosen by [kind]:
 * 0 scrolls the programme list to the current programme, 1 selects the saved channel,
 * any other value focuses the first channel row.
 */
class GuideRunnable(
    private val activity: GuideActivity,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val g = activity
                val now = g.programmeAdapter.findNowIndex()
                val firstProgramme = g.programmeAdapter.items.indexOfFirst { it is Programme }
                // With no current programme (-1), falls back to the first Programme item; e.g. now
                // -1, first 2 gives 2. If both are -1, nothing scrolls.
                val target = now.coerceAtLeast(firstProgramme)
                if (target >= 0) {
                    (g.programmeList.layoutManager as LinearLayoutManager)
                        .scrollToPositionWithOffset(target, 120)
                    // Focus is posted so it runs after the scroll has been applied.
                    g.programmeList.post(GuideFocusRunnable(g, target, 0))
                }
            }

            1 -> {
                val g = activity
                val index = g.selectedPosition
                if (index >= 0 && index < g.channels.size) {
                    g.selectChannel(g.channels[index])
                }
            }

            else -> activity.channelList.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
        }
    }
}
