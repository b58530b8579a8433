/*
 * Turns a mixed list of action tiles, series and channels into poster cells, for horizontal strips
 * and for grids. setItems swaps the list and then either diffs it or does a full refresh.
 * onCreateViewHolder picks the layout by view type and, in grid mode, sizes the poster frame from
 * the column width. onBindViewHolder clears leftover state on reused cells, fills them by item
 * kind, and attaches click, long-click and focus handlers.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bzh.fluxtv.player.R
import coil.load

/**
 * Adapter for navigation tiles and posters in one list. Items are untyped; an ActionItem gets view
 * type 1 and any other item gets type 0.
 */
class PosterAdapter(
    private val grid: Boolean = false,
    @JvmField val onClick: (Any) -> Unit,
    @JvmField val onLongClick: (Any) -> Unit,
    @JvmField val onMore: ((Any) -> Unit)?,
) : RecyclerView.Adapter<PosterViewHolder>() {

    /**
     * getItemViewType, getItemCount and onBindViewHolder all read this list. Replacing it through
     * setItems keeps the change notifications in step with it.
     */
    @JvmField var items: List<Any> = emptyList()

    override fun getItemViewType(position: Int): Int = if (items[position] is ActionItem) 1 else 0

    override fun getItemCount() = items.size

    fun setItems(newItems: List<Any>) {
        val old = items
        // The field is replaced before dispatching, so the callbacks from the diff already read
        // the new list.
        items = newItems
        // Diffing runs only when both lists are non-empty and their sizes total at most 4000. For
        // example, 2500 old and 2000 new items give 4500, which falls back to
        // notifyDataSetChanged, as does an empty old or new list.
        if (old.isNotEmpty() && newItems.isNotEmpty() && old.size + newItems.size <= 4000) {
            DiffUtil.calculateDiff(
                DiffCallback(2, old, newItems),
            ).dispatchUpdatesTo(this)
        } else {
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PosterViewHolder {
        val layout = if (viewType == 1) R.layout.item_nav else R.layout.item_poster
        val itemView = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        val viewHolder = PosterViewHolder(itemView)
        if (grid && viewType == 0) {
            itemView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            // The span count falls back to 1 when the parent is not a RecyclerView with a
            // GridLayoutManager.
            val columns = (parent as? RecyclerView)?.layoutManager?.let { (it as? GridLayoutManager)?.spanCount } ?: 1
            val width = parent.width - parent.paddingLeft - parent.paddingRight
            val lp = itemView.layoutParams as ViewGroup.MarginLayoutParams
            // Example: a parent width of 1080 with 24 px padding on each side leaves 1032. Four
            // columns give 258, and margins of 8 + 8 leave 242, so the frame height becomes 363
            // (3:2 height to width). Before layout the width can be 0, and then the layout's own
            // height is kept.
            val colWidth = width / columns - lp.marginStart - lp.marginEnd
            if (colWidth > 0) viewHolder.frame?.layoutParams?.height = colWidth * 3 / 2
        }
        viewHolder.frame?.let { ViewEffects.setRoundOutline(it) }
        viewHolder.frame?.let { ViewEffects.setOutlineFrom(itemView, it, 14f) }
        if (viewType == 1) ViewEffects.setRoundOutline(itemView)
        return viewHolder
    }

    override fun onBindViewHolder(holder: PosterViewHolder, position: Int) {
        val badge = holder.badge
        val progress = holder.progressBar
        val scrim = holder.scrim
        val title = holder.title
        val meta = holder.meta
        val image = holder.image
        val view = holder.itemView
        val context = view.context
        val item = items[position]

        // Holders are reused across item kinds, so the badge, its icon, the progress bar and the
        // scrim are hidden first. Each branch then shows only what it needs.
        badge?.visibility = View.GONE
        badge?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        progress?.visibility = View.GONE
        scrim?.visibility = View.GONE

        when (item) {
            is ActionItem -> {
                title.text = item.label
                meta.text = item.hint
                image.setImageResource(item.icon)
                image.contentDescription = item.label
                // Any id not listed gets the tile_set background.
                view.setBackgroundResource(
                    when (item.id) {
                        "tv" -> R.drawable.tile_tv
                        "guide" -> R.drawable.tile_guide
                        "films" -> R.drawable.tile_films
                        "series" -> R.drawable.tile_series
                        "lib" -> R.drawable.tile_lib
                        else -> R.drawable.tile_set
                    },
                )
            }

            is SeriesItemWrapper -> {
                val series = item.series
                title.text = series.name
                val facts = ArrayList<String>(2)
                series.genre?.let(facts::add)
                // A rating of "0" counts as no rating. For example, genre "Drama" and rating "7.5"
                // give "Drama · ★ 7.5", while with neither set the meta text is empty.
                series.rating?.takeIf { it != "0" }?.let { facts.add("★ $it") }
                meta.text = facts.joinToString(" · ")
                image.contentDescription = series.name
                // A view recycled from a live channel drops its fitted, padded logo look.
                image.scaleType = ImageView.ScaleType.CENTER_CROP
                image.setPadding(0, 0, 0, 0)
                image.load(series.cover) {
                    placeholder(R.drawable.placeholder_poster)
                    error(R.drawable.placeholder_poster)
                    crossfade(true)
                }
            }

            is ChannelItem -> {
                val chan = item.channel
                title.text = chan.name
                meta.text = ChannelRepository.getGroupLabel(chan.group)
                image.contentDescription = chan.name
                val isLive = UrlUtils.isLiveStream(chan.url)
                // Live channels show a padded, fitted logo; everything else fills as a poster.
                image.scaleType = if (isLive) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
                // 26 dp is converted to pixels, so a density of 2.0 gives 52 px on every side.
                val pad = if (isLive) (26 * image.resources.displayMetrics.density).toInt() else 0
                image.setPadding(pad, pad, pad, pad)
                val fallback = if (isLive) R.drawable.placeholder_logo else R.drawable.placeholder_poster
                image.load(chan.logo) {
                    placeholder(fallback)
                    error(fallback)
                    crossfade(true)
                }

                when {
                    isLive -> {
                        badge?.text = context.getString(R.string.badge_live)
                        badge?.setBackgroundResource(R.drawable.badge_live)
                        badge?.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.dot_live, 0, 0, 0)
                        badge?.visibility = View.VISIBLE
                    }

                    // The live badge takes priority. The offline badge, which has no dot icon, is
                    // only checked for non-live channels, and otherwise the badge stays hidden
                    // from the reset above.
                    UrlUtils.isLocalFile(chan.url) || DownloadManager.isInIndex(context, chan.id) -> {
                        badge?.text = context.getString(R.string.badge_offline)
                        badge?.setBackgroundResource(R.drawable.badge_neutral)
                        badge?.visibility = View.VISIBLE
                    }
                }

                val position = ChannelStore.getPosition(chan.id)
                val watchPosition = position?.position ?: 0L
                // Resume state is shown only from 15 s of watched time. For example, 1,800,000 ms
                // of a 3,600,000 ms duration gives 50. The clamp keeps a tiny fraction at 1 or
                // more, and a duration of zero or less shows a fixed 6.
                if (position != null && watchPosition >= 15000) {
                    progress?.progress = if (position.duration > 0) {
                        (watchPosition * 100 / position.duration).toInt().coerceIn(1, 100)
                    } else {
                        6
                    }
                    progress?.visibility = View.VISIBLE
                    scrim?.visibility = View.VISIBLE
                    // 5,400,000 ms gives 1 h 30 m through duration_hm, and 1,500,000 ms gives 0 h,
                    // so duration_m shows 25. The resume text replaces the group label set
                    // earlier.
                    val posH = watchPosition / 3_600_000
                    val posM = (watchPosition % 3_600_000) / 60_000
                    val posTime = if (posH > 0) context.getString(R.string.duration_hm, posH, posM)
                    else context.getString(R.string.duration_m, posM)
                    meta.text = context.getString(R.string.resume_at, posTime)
                } else if (ChannelStore.isWatched(chan.id)) {
                    meta.text = context.getString(R.string.watched_mark)
                }
            }
        }

        // The listeners are set again on every bind so that they capture the item now at this
        // position.
        view.setOnClickListener { onClick(item) }
        view.setOnLongClickListener {
            onLongClick(item)
            true
        }

        // Navigation tiles use a slightly smaller focus scale and radius than posters.
        if (item is ActionItem) {
            ViewEffects.setFocusScale(view, 1.07f, 12f)
        } else {
            ViewEffects.setFocusScale(view, 1.08f, 14f)
        }
        // Wraps the existing focus listener; a focused item is then passed to onMore.
        val prev = view.onFocusChangeListener
        // The view's current focus listener, whatever it is at this point, is kept as prev and
        // handed with the holder and this adapter to ChannelFocusListener.
        view.onFocusChangeListener = ChannelFocusListener(prev, holder, this)
    }
}
