package app.ui2

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import bzh.fluxtv.player.Channel
import bzh.fluxtv.player.Programme
import bzh.fluxtv.player.R
import coil.load
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope

/**
 * Rows for live channels, films and episodes. Click callbacks receive the channel and the position
 * it was bound at.
 */
class ChannelAdapter @JvmOverloads constructor(
    @JvmField val onChannelClick: (Channel, Int) -> Unit,
    @JvmField val onChannelLongClick: (Channel) -> Unit,
    private val scope: CoroutineScope? = null,
    private val downloadsEnabled: Boolean = false,
    /** Affiche le libellé du groupe quand aucun autre sous-titre n'est disponible. */
    private val showGroupSubtitle: Boolean = true,
    /** Sous-titre optionnel par chaîne. Null ou vide = libellé du groupe
     *  (si showGroupSubtitle), sinon ligne vide. */
    private val subtitleProvider: ((Channel) -> String?)? = null,
) : RecyclerView.Adapter<ChannelViewHolder>() {

    @JvmField var channels: List<Channel> = emptyList()

    var currentChannelId: String? = null

    // Téléchargements en cours par id de chaîne (retirés une fois terminés,
    // échoués ou suspendus).
    private val downloads = HashMap<String, DownloadProgress>()

    private val timeFormat = SimpleDateFormat("HH:mm", Locale.FRANCE)

    override fun getItemCount(): Int = channels.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_channel, parent, false)
        val holder = ChannelViewHolder(view)
        // Lus depuis holder.bindingAdapterPosition (survivent aux recyclages).
        view.setOnClickListener {
            // During a removal animation the position is NO_POSITION (-1). getOrNull then returns
            // null and the click is dropped.
            val pos = holder.bindingAdapterPosition
            val ch = channels.getOrNull(pos) ?: return@setOnClickListener
            onChannelClick(ch, pos)
        }
        view.setOnLongClickListener {
            val pos = holder.bindingAdapterPosition
            val ch = channels.getOrNull(pos)
            if (ch != null) onChannelLongClick(ch)
            // The long click is always consumed, even when no channel matches, so no plain click
            // follows it.
            true
        }
        // Zoom au focus.
        ViewEffects.setFocusScale(view, 1.025f, 6f)
        // Logo aux coins arrondis.
        ViewEffects.setRoundOutline(holder.logo)
        return holder
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) = bindChannel(holder, position)

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int, payloads: MutableList<Any>) {
        val channel = channels.getOrNull(position)
        // Payload "epg" seul : rebind ciblé de la ligne EPG des chaînes live.
        if (channel != null && payloads.isNotEmpty() && payloads.all { it == "epg" }) {
            // A row with a download in progress needs a full bind, so the EPG text does not
            // replace its progress text.
            if (UrlUtils.isLiveStream(channel.url) && downloads[channel.id] == null) {
                bindEpg(holder, channel)
                return
            }
        }
        bindChannel(holder, position)
    }

    private fun bindChannel(holder: ChannelViewHolder, position: Int) {
        val ctx = holder.itemView.context
        val channel = channels[position]
        val isLive = UrlUtils.isLiveStream(channel.url)
        // Présent dans l'index des téléchargements (consulté seulement si utile).
        val inIndex = !downloadsEnabled && !UrlUtils.isLocalFile(channel.url) &&
            DownloadManager.isInIndex(ctx, channel.id)

        holder.name.text = channel.name

        // Numéro affiché (.num, sinon ordre de la liste) + vignette.
        val number = if (channel.num > 0) channel.num else position + 1
        holder.number.text = if (isLive) String.format(Locale.ROOT, "%03d", number) else ""
        holder.number.visibility = if (isLive) View.VISIBLE else View.GONE
        holder.logo.contentDescription = channel.name
        val dpWithin = holder.itemView.resources.displayMetrics.density
        // Logo compact (40 dp) hors live, sauf pour les entrées rattachées à une série.
        val shortLogo = !isLive && (channel.id.startsWith("series:") ||
            (channel.seriesId == null && "/series/" !in channel.url))
        val box = holder.logo.layoutParams
        val w = (if (shortLogo) 40 else 96) * dpWithin
        // Layout params are reassigned only when the width changes, which avoids a relayout on
        // every bind. At density 2.0 the width is 80 or 192 px.
        if (box.width != w.toInt()) {
            box.width = w.toInt()
            holder.logo.layoutParams = box
        }
        // LIVE : logo entier avec une marge de 7 dp ; sinon affiche recadrée.
        holder.logo.scaleType =
            if (isLive) ImageView.ScaleType.FIT_CENTER
            else ImageView.ScaleType.CENTER_CROP
        val p = if (isLive) (7 * dpWithin).toInt() else 0
        holder.logo.setPadding(p, p, p, p)

        // Ne relance le chargement du logo que si l'URL a changé ou si l'image manque.
        if (holder.logo.getTag(R.id.tag_url) != channel.logo || holder.logo.drawable == null) {
            holder.logo.setTag(R.id.tag_url, channel.logo)
            val placeholder = if (isLive) R.drawable.placeholder_logo else R.drawable.placeholder_poster
            holder.logo.load(channel.logo) {
                placeholder(placeholder)
                error(placeholder)
                crossfade(true)
            }
        }

        val favIcon = holder.favIcon
        favIcon.visibility = if (ChannelStore.isFavorite(channel.id)) View.VISIBLE else View.GONE

        // Badges : 1 SEUL visible à la fois — PLAYING > REPLAY > OFFLINE.
        when {
            channel.id == currentChannelId ->
                setBadge(holder, ctx.getString(R.string.badge_playing), R.drawable.badge_live)
            isLive && channel.hasReplay ->
                setBadge(holder, ctx.getString(R.string.badge_replay), R.drawable.badge_replay)
            !UrlUtils.isLocalFile(channel.url) && !inIndex ->
                setBadge(holder, null, R.drawable.badge_live)
            else ->
                setBadge(holder, ctx.getString(R.string.badge_offline), R.drawable.badge_neutral)
        }

        // Couleur du nom : texte au focus, accent au repos pour la chaîne en cours.
        val select = if (channel.id == currentChannelId) R.color.accent_bright else R.color.text
        // The first matching state wins, so focus always uses the text colour. The unfocused state
        // uses select.
        holder.name.setTextColor(ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf()),
            intArrayOf(ctx.getColor(R.color.text), ctx.getColor(select))))

        // Reset here because a recycled holder may have been hidden by the non-live branch.
        holder.epg.visibility = View.VISIBLE

        // Téléchargement en cours → progression ; sinon partiel en pause ;
        // sinon reprise de lecture, vu, sous-titre ou EPG.
        val progress = if (downloadsEnabled) null else downloads[channel.id]
        if (progress != null) {
            // Integer division floors the value. For example, 157,286,400 bytes gives 150 MB. An
            // unknown total (0 or less) shows the MB-only text.
            val mb = 1024L * 1024L
            val got = progress.received / mb
            val tot = if (progress.total > 0) progress.total / mb else 0L
            holder.epg.text =
                if (progress.waiting) ctx.getString(R.string.dl_waiting)
                else if (tot > 0) ctx.getString(R.string.dl_progress_of, progress.percent(), got, tot)
                else ctx.getString(R.string.dl_progress_mb, got)
            holder.epgProgress.progress = progress.percent()
            holder.epgProgress.visibility = View.VISIBLE
        } else if (!downloadsEnabled && !isLive &&
            DownloadManager.getDownloadState(ctx, channel.id)?.let { dl ->
                val mb = 1024L * 1024L
                val got = dl.partialBytes / mb
                val tot = if (dl.totalBytes > 0) dl.totalBytes / mb else 0L
                holder.epg.text =
                    if (tot > 0) ctx.getString(R.string.dl_paused_of, dl.percent(), got, tot)
                    else ctx.getString(R.string.dl_paused_mb, got)
                holder.epgProgress.progress = dl.percent()
                holder.epgProgress.visibility = View.VISIBLE
                true
            } == true) {
            // Partiel en pause : déjà affiché ci-dessus.
        } else if (!isLive) {
            val pos = ChannelStore.getPosition(channel.id)
            val positionMs = pos?.position ?: 0L
            // Positions under 15 s count as not started.
            if (pos != null && positionMs >= 15_000L) {
                // VOD entamée : "Reprendre à …".
                val hours = positionMs / 3_600_000L
                val minutes = (positionMs % 3_600_000L) / 60_000L
                val elapsed = if (hours > 0) ctx.getString(R.string.duration_hm, hours, minutes)
                              else ctx.getString(R.string.duration_m, minutes)
                holder.epg.text = ctx.getString(R.string.resume_at, elapsed)
                // Barre de progression seulement si la durée est connue.
                if (pos.duration > 0) {
                    holder.epgProgress.progress =
                        (positionMs * 100 / pos.duration).toInt().coerceIn(1, 100)
                    holder.epgProgress.visibility = View.VISIBLE
                } else holder.epgProgress.visibility = View.GONE
            } else {
                holder.epgProgress.visibility = View.GONE
                // The order is watched mark, then a non-blank provider subtitle, then the group
                // label or an empty line.
                holder.epg.text = if (ChannelStore.isWatched(channel.id))
                    ctx.getString(R.string.watched_mark)
                else subtitleProvider?.invoke(channel)?.takeIf { it.isNotBlank() }
                    ?: if (showGroupSubtitle) ChannelRepository.getGroupLabel(channel.group) else ""
            }
            // The line is hidden when empty, so rows with nothing to show do not keep a blank
            // line.
            holder.epg.visibility =
                if (holder.epg.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        } else {
            bindEpg(holder, channel)
        }
    }

    /** Affiche le badge, ou le masque si label est null. */
    private fun setBadge(holder: ChannelViewHolder, label: String?, bg: Int) {
        val badge = holder.badge
        if (label == null) {
            badge.visibility = View.GONE
            return
        }
        badge.text = label
        badge.setBackgroundResource(bg)
        badge.setCompoundDrawablesRelativeWithIntrinsicBounds(
            if (bg == R.drawable.badge_live) R.drawable.dot_live else 0, 0, 0, 0
        )
        badge.visibility = View.VISIBLE
    }

    /** EPG live : heure de début + titre du programme courant, avec sa barre de
     *  progression ; à défaut, le groupe de la chaîne. */
    private fun bindEpg(holder: ChannelViewHolder, channel: Channel) {
        val ctx = holder.itemView.context
        holder.epg.visibility = View.VISIBLE
        val current = ChannelRepository.getCurrentProgramme(channel).first
        if (current == null) {
            // Programmes are prefetched only when a scope was supplied. Without one, the row keeps
            // the group fallback.
            scope?.let {
                ChannelRepository.refreshCurrentProgrammes(ctx, channel, it) {
                    // Re-vérifier la liaison avant notify (le holder a pu recycler).
                    val pos = holder.bindingAdapterPosition
                    if (pos != RecyclerView.NO_POSITION &&
                        channels.getOrNull(pos)?.id == channel.id)
                        // The "epg" payload takes the light rebind in onBindViewHolder.
                        notifyItemChanged(pos, "epg")
                }
            }
        }
        if (current != null) {
            val minute = timeFormat.format(Date(current.start))
            // The bold span covers only the "HH:mm" prefix, which is 5 characters.
            holder.epg.text = SpannableStringBuilder(minute).append("   ").append(current.title).apply {
                // Heure en gras.
                setSpan(StyleSpan(Typeface.BOLD), 0, minute.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            holder.epgProgress.progress = current.progress()
            holder.epgProgress.visibility = View.VISIBLE
        } else {
            // Here the raw group is shown, not getGroupLabel.
            holder.epg.text = channel.group
            holder.epgProgress.visibility = View.GONE
        }
    }

    fun refreshAll() {
        // A null payload forces a full bind of every row.
        if (channels.isNotEmpty()) notifyItemRangeChanged(0, channels.size, null)
    }

    fun setChannels(list: List<Channel>) {
        val old = channels
        channels = list
        // DiffUtil pour ne rebinder que les lignes modifiées ; au-delà de
        // 4 000 éléments cumulés, rechargement complet.
        val destructive = old.isEmpty() || list.isEmpty() || old.size + list.size > 4_000
        if (destructive) notifyDataSetChanged()
        else DiffUtil.calculateDiff(DiffCallback(old, list)).dispatchUpdatesTo(this)
    }

    /** Met à jour la progression d'un téléchargement et rafraîchit sa ligne. */
    fun updateDownload(id: String, progress: DownloadProgress) {
        // Finished, failed or held downloads leave the map, so the row falls back to the paused
        // state or its normal line.
        if (progress.done || progress.failed || progress.held) downloads.remove(id) else downloads[id] = progress
        val index = channels.indexOfFirst { it.id == id }
        // If the id is not listed, the map still changes but no row is refreshed.
        if (index >= 0) notifyItemChanged(index)
    }

    private class DiffCallback(
        private val old: List<Channel>,
        private val new: List<Channel>,
    ) : DiffUtil.Callback() {
        override fun getOldListSize() = old.size
        override fun getNewListSize() = new.size
        override fun areItemsTheSame(o: Int, n: Int) = old[o].id == new[n].id
        /**
         * This relies on Channel equality. Any change in a field rebinds the row.
         */
        override fun areContentsTheSame(o: Int, n: Int) = old[o] == new[n]
    }
}
