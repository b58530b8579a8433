/*
 * Binds a flat guide list of day-header strings and `Programme` rows into two view types.
 * Programme rows get a click listener and a focus scale when they are created. On each bind they
 * get colours, a duration line and a live or replay badge, all measured against one timestamp.
 * `findNowIndex` finds the row that is on air now, so a caller can scroll to it.
 */
package app.ui2

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import bzh.fluxtv.player.GuideActivity
import bzh.fluxtv.player.Programme
import bzh.fluxtv.player.R
import java.util.Date

// ── Guide adapter ─────────────────────────────────────────────
class GuideAdapter(private val activity: GuideActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every item that is not a String must be a `Programme`, because `onBindViewHolder` casts it
     * without a check.
     */
    var items: List<Any> = listOf() // String = day header, Programme = programme row

    override fun getItemCount() = items.size
    /**
     * The view type numbers here must match the `viewType == 0` test in `onCreateViewHolder`.
     */
    override fun getItemViewType(position: Int) = if (items[position] is String) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 0) {
            val v = inflater.inflate(R.layout.item_day_header, parent, false)
            GuideViewHolder(v)
        } else {
            val v = inflater.inflate(R.layout.item_programme, parent, false)
            val vh = GuideViewHolder(v)
            // The listener gets the holder, so it can look up the holder's current position when
            // the click happens.
            v.setOnClickListener(ProgrammeClickListener(vh, this, activity))
            ViewEffects.setFocusScale(v, 1.02f, 4.0f)
            vh
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val v = holder.itemView
        when (val item = items[position]) {
            is String -> {
                // Day header
                (v as android.widget.TextView).text = item
            }
            else -> {
                item as Programme
                // `now` is read once, so `isNow`, `isPast`, `progress` and the replay window all
                // judge against the same instant.
                val now = System.currentTimeMillis()
                val ch = activity.currentChannel
                val past = item.isPast(now)

                // Row background highlights the currently-airing programme
                v.setBackgroundResource(
                    if (item.isNow(now)) R.drawable.prog_now_bg else R.drawable.item_bg,
                )

                // Time — past items are dimmed
                v.findViewById<TextView>(R.id.progTime)!!.apply {
                    text = activity.timeFormat.format(Date(item.start))
                    // The first state set that matches wins. A focused row always shows `text`,
                    // and an unfocused past row falls through to the empty set and shows
                    // `text_faint`.
                    setTextColor(
                        ColorStateList(
                            arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf()),
                            intArrayOf(
                                activity.getColor(R.color.text),
                                activity.getColor(if (past) R.color.text_faint else R.color.text),
                            ),
                        ),
                    )
                }

                // Title — past items are softer
                v.findViewById<TextView>(R.id.progTitle)!!.apply {
                    text = item.title
                    setTextColor(
                        ColorStateList(
                            arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf()),
                            intArrayOf(
                                activity.getColor(R.color.text),
                                activity.getColor(if (past) R.color.text_dim else R.color.text),
                            ),
                        ),
                    )
                }

                // Subtitle: duration · description
                v.findViewById<TextView>(R.id.progDesc)!!.text =
                    activity.getString(R.string.duration_m, (item.stop - item.start) / 60000) +
                        (item.desc?.let { "  ·  $it" } ?: "")

                // Badge + progress bar
                val badge = v.findViewById<TextView>(R.id.progBadge)!!
                val progress = v.findViewById<ProgressBar>(R.id.progProgress)!!
                // Replay needs a non-null channel with `hasReplay` and the Xtream setting, plus
                // either `hasArchive` or a start inside the archive window. For example, with
                // `archiveDays` = 3 the window is 259,200,000 ms, so a programme that started two
                // days ago qualifies.
                val replay = ch?.hasReplay == true &&
                    when {
                        AppSettings.isXtream(activity) &&
                            (item.hasArchive || now - item.start < ch.archiveDays * 86_400_000L) -> true
                        else -> false
                    }
                when {
                    // The live case is tested first. A programme on air never shows the replay
                    // badge, and only past programmes can get it.
                    item.isNow(now) -> {
                        badge.text = activity.getString(R.string.badge_live)
                        badge.setBackgroundResource(R.drawable.badge_live)
                        badge.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.dot_live, 0, 0, 0)
                        badge.visibility = View.VISIBLE
                        progress.progress = item.progress(now)
                        progress.visibility = View.VISIBLE
                    }
                    item.isPast(now) && replay -> {
                        badge.text = activity.getString(R.string.badge_replay)
                        badge.setBackgroundResource(R.drawable.badge_replay)
                        // This clears the live dot, which a recycled view may still carry.
                        badge.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                        badge.visibility = View.VISIBLE
                        progress.visibility = View.GONE
                    }
                    else -> {
                        // The badge and bar are hidden in every other case, because recycled views
                        // can still show them from an earlier bind.
                        badge.visibility = View.GONE
                        progress.visibility = View.GONE
                    }
                }
            }
        }
    }

    /** Index of the currently-airing programme (else -1). */
    fun findNowIndex(): Int {
        // The scan returns the first programme that is on air, or -1 when none is, including when
        // the list is empty.
        val now = System.currentTimeMillis()
        items.forEachIndexed { i, item ->
            if (item is Programme && item.isNow(now)) return i
        }
        return -1
    }
}
