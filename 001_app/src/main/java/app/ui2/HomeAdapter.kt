/*
 * Feeds a RecyclerView of home tiles from the items list, picking a poster layout for resumable
 * items and a card layout for everything else. onCreateViewHolder inflates the layout, applies
 * outline and focus-scale effects and attaches focus, click and long-click handlers that are given
 * the adapter and the holder. bindItem fills either the poster branch (artwork and resume
 * progress) or the card branch (live channel, app or action tile), resetting shared views first
 * because holders are recycled. Live cards show the current programme through bindNowPlaying; when
 * none is known a refresh runs on epgScope, and partial binds carrying only the EPG payload redraw
 * just that line.
 */
package app.ui2

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import bzh.fluxtv.player.Channel
import bzh.fluxtv.player.R
import app.playback.MultiTask
import app.actions.ActionClickListener
import coil.Coil
import coil.request.ImageRequest
import kotlinx.coroutines.CoroutineScope
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HomeAdapter(
    @JvmField val epgScope: CoroutineScope,
    @JvmField val onClick: (HomeItem) -> Unit,
    @JvmField val onLongClick: (HomeItem) -> Unit,
    @JvmField val listener: ((HomeItem) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Formats programme start times on a 24-hour clock, so a programme starting at 20:45 prints as
     * 20:45.
     */
    val timeFormat = SimpleDateFormat("HH:mm", Locale.FRANCE)

    /**
     * A plain property with no setter logic, so whoever assigns a new list must also notify the
     * adapter.
     */
    var items: List<HomeItem> = emptyList()

    override fun getItemCount() = items.size

    /**
     * Because resumable items always get VIEW_POSTER, the resumable branch of bindItem only ever
     * runs on a poster holder.
     */
    override fun getItemViewType(position: Int) =
        if (items[position].isResumable()) VIEW_POSTER else VIEW_CARD

    /**
     * Both layouts are wrapped in CardViewHolder, so this cast holds for either view type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        bindItem(holder as CardViewHolder, position)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        val holder = holder as CardViewHolder
        val item = items.getOrNull(position)
        // Partial binds apply only to live channels; any other item, or an empty payload list,
        // gets a full rebind, as does a mix such as ["epg", something else].
        if (item is LiveStreamKey && payloads.isNotEmpty()) {
            // Only EPG payloads: refresh the now-playing line instead of rebinding the whole card
            if (payloads.all { it == PAYLOAD_EPG }) bindNowPlaying(holder, item.channel)
            else bindItem(holder, position)
        } else {
            bindItem(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Posters use a 12 outline radius and 1.1 focus scale; cards use 14 and 1.08.
        val isPoster = viewType == VIEW_POSTER
        val view = LayoutInflater.from(parent.context).inflate(
            if (isPoster) R.layout.item_home_poster else R.layout.item_home_card, parent, false
        )
        val holder = CardViewHolder(view)
        val frame = holder.frame
        ViewEffects.setRoundOutline(frame)
        ViewEffects.setOutlineFrom(view, frame, if (isPoster) 12f else 14f)
        ViewEffects.setFocusScale(view, if (isPoster) 1.1f else 1.08f, 14f)
        // Whatever focus listener is already on the view is passed to FocusChangeHandler rather
        // than dropped when the new listener replaces it.
        val previous = view.onFocusChangeListener
        view.onFocusChangeListener = FocusChangeHandler(previous, holder, this)
        // The handlers are created once per holder and are given the adapter and the holder rather
        // than an item, because the holder is later rebound to other positions; getHolderItem
        // looks up the current item.
        view.setOnClickListener(ActionClickListener(this, holder))
        view.setOnLongClickListener(LongClickHandler(this, holder))
        return holder
    }

    /**
     * Returns false without touching any view when no current programme is known; bindItem uses
     * that result to start a refresh. On success meta reads like "20:45  News", with two spaces.
     */
    fun bindNowPlaying(holder: CardViewHolder, channel: Channel): Boolean {
        val programme = ChannelRepository.getCurrentProgramme(channel).first ?: return false
        holder.meta?.text = timeFormat.format(Date(programme.start)) + "  " + programme.title
        val progress = holder.progress
        // The on-air drawable is set on every call because the same progress bar is reused across
        // items.
        progress.progressDrawable = holder.itemView.context.getDrawable(R.drawable.progress_onair)
        progress.progress = programme.progress()
        progress.visibility = View.VISIBLE
        return true
    }

    fun bindItem(holder: CardViewHolder, position: Int) {
        val titleView = holder.title
        val image = holder.image
        val tile = holder.itemView
        val item = items[position]
        if (item.isResumable()) {
            // Clears state left behind by the previous item bound to this recycled poster.
            image.setImageDrawable(null)
            val progressBar = holder.progress
            progressBar.visibility = View.GONE
            holder.scrim?.visibility = View.GONE
            tile.contentDescription = null
            val cover: String?
            val artTitle: String
            when (item) {
                is ResumeChannelKey -> {
                    // Only the title part returned by parseTitleYear is shown, for both
                    // channel-based resume kinds.
                    artTitle = ChannelDetails.parseTitleYear(item.channel.name).first
                    cover = item.channel.logo
                }
                is MovieStreamKey -> {
                    artTitle = ChannelDetails.parseTitleYear(item.channel.name).first
                    cover = item.channel.logo
                }
                is SeriesResumeKey -> {
                    artTitle = item.item.name
                    cover = item.item.cover
                }
                else -> {
                    artTitle = ""
                    cover = null
                }
            }
            val imageLoader = Coil.imageLoader(image.context)
            val request = ImageRequest.Builder(image.context)
            request.data(cover)
            request.target(image)
            request.placeholder(R.drawable.placeholder_poster)
            request.error(R.drawable.placeholder_poster)
            request.crossfade(true)
            imageLoader.enqueue(request.build())
            image.contentDescription = artTitle
            titleView.text = artTitle
            if (item is ResumeChannelKey) {
                val pos = ChannelStore.getPosition(item.channel.id)
                if (pos != null) {
                    // Unknown duration still shows a small sliver of progress
                    progressBar.progress = if (pos.duration > 0) {
                        ((pos.position * 100) / pos.duration).toInt().coerceIn(1, 100)
                    } else 6
                    progressBar.visibility = View.VISIBLE
                    holder.scrim?.visibility = View.VISIBLE
                }
            }
            // Returns early so the card setup below never touches a poster layout.
            return
        }
        val label = holder.label
        val icon = holder.icon
        val appIcon = holder.appIcon
        val badge = holder.badge
        val meta = holder.meta
        val context = tile.context
        val dp = context.resources.displayMetrics.density
        val frame = holder.frame

        frame.setBackgroundResource(R.drawable.home_card_bg)
        frame.foreground = context.getDrawable(R.drawable.poster_focus_fg)
        tile.contentDescription = null
        image.setImageDrawable(null)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        image.setPadding(0, 0, 0, 0)
        image.visibility = View.VISIBLE
        // Every optional view is hidden up front and each branch shows only the ones it needs;
        // several of them are nullable because a layout may not contain them.
        for (v in arrayOf(
            holder.appIcon, holder.icon, holder.scrim, holder.badge,
            holder.label, holder.progress
        )) v?.visibility = View.GONE
        titleView.visibility = View.VISIBLE
        meta?.visibility = View.VISIBLE

        when (item) {
            is LiveStreamKey -> {
                val channel = item.channel
                frame.setBackgroundResource(R.drawable.home_card_live)
                image.scaleType = ImageView.ScaleType.FIT_CENTER
                // 24dp of padding keeps the logo inset; at density 2.0 that is 48px on each side.
                image.setPadding((24 * dp).toInt(), (24 * dp).toInt(), (24 * dp).toInt(), (24 * dp).toInt())
                val imageLoader = Coil.imageLoader(image.context)
                val request = ImageRequest.Builder(image.context)
                request.data(channel.logo)
                request.target(image)
                request.placeholder(R.drawable.placeholder_logo)
                request.error(R.drawable.placeholder_logo)
                request.crossfade(true)
                imageLoader.enqueue(request.build())
                image.contentDescription = channel.name
                // Channel 7 shows as "007"; a number of zero or less shows no badge. Locale.ROOT
                // keeps the digits in ASCII.
                if (channel.num > 0) {
                    badge?.text = String.format(Locale.ROOT, "%03d", channel.num)
                    badge?.visibility = View.VISIBLE
                }
                titleView.text = channel.name
                meta?.text = ChannelRepository.getGroupLabel(channel.group)
                // Only when no current programme is known does this start a refresh on epgScope;
                // its callback runs MultiTask with this adapter and the item.
                if (!bindNowPlaying(holder, channel)) {
                    ChannelRepository.refreshCurrentProgrammes(
                        context, channel, epgScope
                    ) { MultiTask(15, this, item).invoke() }
                }
            }
            is AppItem -> {
                val app = item.app
                val banner = app.banner; val appTitle = app.label
                // A banner fills the card image; without one the card falls back to the app
                // background with the small app icon.
                if (banner != null) image.setImageDrawable(banner)
                else {
                    frame.setBackgroundResource(R.drawable.home_card_app)
                    image.visibility = View.GONE
                    appIcon?.setImageDrawable(app.icon)
                    appIcon?.visibility = View.VISIBLE
                }
                image.contentDescription = appTitle
                titleView.text = appTitle
                meta?.visibility = View.GONE
            }
            is HomeActionItem -> {
                val ti = item; val actionLabel = ti.label
                // Action tiles take their own background and a different focus foreground from the
                // one set above.
                frame.setBackgroundResource(ti.tile); frame.foreground = context.getDrawable(R.drawable.tile_focus_fg)
                image.visibility = View.GONE
                icon?.setImageResource(ti.icon)
                icon?.visibility = View.VISIBLE
                label?.text = actionLabel
                label?.visibility = View.VISIBLE
                titleView.visibility = View.GONE; meta?.visibility = View.GONE
                tile.contentDescription = actionLabel
            }
        }
    }

    companion object {
        private const val VIEW_CARD = 0; private const val VIEW_POSTER = 1
        private const val PAYLOAD_EPG = "epg"

        /**
         * Returns null when the holder is not bound to a HomeAdapter or its position is stale; a
         * position of -1, for example, finds no item through getOrNull.
         */
        @JvmStatic
        fun getHolderItem(holder: CardViewHolder): Pair<HomeAdapter, HomeItem>? =
            (holder.bindingAdapter as? HomeAdapter)?.let { adapter ->
                adapter.items.getOrNull(holder.bindingAdapterPosition)?.let { adapter to it }
            }
    }
}
