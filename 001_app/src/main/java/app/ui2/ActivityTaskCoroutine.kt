/*
 * Runs one of three UI jobs chosen by kind, as a suspend block over a CoroutineScope. Kind 0 feeds
 * channel cards into the launcher's rotating ambient background. Kind 1 fetches movie info on the
 * IO dispatcher and fills the synopsis, chips, credits, poster and backdrop. Any other kind
 * refreshes the catalog and restarts into HubActivity. The untyped owner and arg1 to arg3 are cast
 * according to kind, so each caller must pass the matching types in that order.
 */
package app.ui2

import android.content.Intent
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import bzh.fluxtv.player.HubActivity
import bzh.fluxtv.player.LauncherActivity
import bzh.fluxtv.player.MovieDetailActivity
import bzh.fluxtv.player.R
import bzh.fluxtv.player.SetupActivity
import coil.load
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/** Bloc que les appelants Java passent à `launch` : exécute la fonction que nomme [kind]. */
class ActivityTaskCoroutine(private val owner: Any, private val arg1: Any?, private val arg2: Any?, private val arg3: Any?, cont: Continuation<*>?, private val kind: Int) : suspend (CoroutineScope) -> Unit {
    /**
     * Puts the activity in owner and the list in arg1, with kind fixed at 0, so the list reaches
     * bindAmbientChannels.
     */
    constructor(ambientChannels: List<MovieStreamKey>, activity: LauncherActivity, cont: Continuation<*>?) : this(activity, ambientChannels, null, null, cont, 0)
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) = when (kind) {
        0 -> bindAmbientChannels(owner as LauncherActivity, arg1 as List<MovieStreamKey>)
        1 -> loadMovieDetails(owner as MovieDetailActivity, arg1 as String, arg2 as TextView, arg3 as TextView)
        else -> runSetupDemo(owner as SetupActivity, arg1 as TextView, arg2 as Button, arg3 as TextView)
    }

    private suspend fun bindAmbientChannels(activity: LauncherActivity, ambientChannels: List<MovieStreamKey>) {
        for (line in ambientChannels) {
            val ambientBg = activity.ambient
            // Ends the whole loop, not just this channel, once the ambient view is gone.
            if (ambientBg.view == null) return

            // Each channel's info is awaited before its card is built, so channels are handled one
            // after another.
            ChannelDetails.fetchChannelInfo(activity.applicationContext, line.channel)

            val caption = activity.buildCardInfo(line) ?: continue
            // Reads the ambient state again and re-checks its view after the suspending fetch.
            val current = activity.ambient
            val newImages = listOf(caption)

            if (current.view != null && newImages.isNotEmpty()) {
                val oldSize = current.items.size
                // Append the new images, keeping only the first image for each id
                current.items = (current.items + newImages).distinctBy { it.image }
                if (oldSize == 0) {
                    current.showImage(current.items[0])
                }
                // For example, going from 1 item to 2 removes any pending refreshTask and posts
                // one 12000 ms later. Adding a third item leaves the timer alone.
                if (oldSize <= 1 && current.items.size > 1) {
                    current.handler.removeCallbacks(current.refreshTask)
                    current.handler.postDelayed(current.refreshTask, 12000L)
                }
            }
        }
    }

    private suspend fun loadMovieDetails(activity: MovieDetailActivity, path: String, synopsisText: TextView, metaText: TextView) {
        val info = try {
            // Any exception, or a result that is not a MovieInfo, yields null, and then nothing on
            // screen is touched.
            withContext(Dispatchers.IO, XtreamFetcher(activity, path) as suspend CoroutineScope.() -> Any?) as? MovieInfo
        } catch (e: Exception) {
            null
        }

        if (info != null) {
            val bgImage = info.backdrop
            val posterImage = info.cover

            synopsisText.text = info.plot ?: ""

            val labels = ArrayList<String>(4)
            // take(4) keeps the leading year, so "2019-05-03" becomes "2019".
            if (info.releaseDate != null) labels.add(info.releaseDate!!.take(4))
            if (info.duration != null) labels.add(info.duration!!)
            if (info.genre != null) labels.add(info.genre!!)
            // A rating of "0" counts as missing, so no star chip is added.
            val rating = info.rating?.takeIf { it != "0" }

            val container = activity.findViewById<LinearLayout>(R.id.movieChips)!!
            container.removeAllViews()
            val inflater = LayoutInflater.from(activity)

            for (lbl in labels) {
                if (lbl.isBlank()) continue
                val chip = inflater.inflate(R.layout.item_chip, container, false) as TextView
                chip.text = lbl
                container.addView(chip)
                // The delay grows with position: the first chip pops at 60 ms and the second at
                // 120 ms. The star chip gets no animation.
                Animations.popIn(chip, container.childCount * 60L)
            }

            rating?.let { r ->
                val starChip = inflater.inflate(R.layout.item_chip, container, false) as TextView
                starChip.text = "★ $r"
                starChip.setBackgroundResource(R.drawable.chip_gold_bg)
                starChip.setTextColor(activity.getColor(R.color.gold))
                container.addView(starChip)
            }

            val meta = ArrayList<String>(2)
            if (info.director != null) meta.add(activity.getString(R.string.director, info.director))
            if (info.cast != null) meta.add(activity.getString(R.string.cast, info.cast))
            // With no director or cast, this sets empty text.
            metaText.text = meta.joinToString("\n")

            // The poster is loaded only when the channel has no logo of its own.
            if (!posterImage.isNullOrBlank() && activity.channel.logo.isNullOrBlank()) {
                val iv: ImageView = activity.findViewById(R.id.moviePoster)!!
                iv.load(posterImage)
            }

            when {
                !bgImage.isNullOrBlank() -> activity.loadBackdrop(bgImage, true)
                !posterImage.isNullOrBlank() -> activity.loadBackdrop(posterImage, false)
            }
        }
    }

    private suspend fun runSetupDemo(activity: SetupActivity, status: TextView, xBtn: Button, mBtn: TextView) {
        try {
            ChannelRepository.refreshCatalog(activity)
            ChannelRepository.programmesByTvgId = emptyMap()
            val intent = Intent(activity, HubActivity::class.java)
            // Together these flags clear the back stack, so Back from the hub does not return to
            // setup.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            activity.startActivity(intent)
            activity.finish()
        } catch (e: Exception) {
            // Falls back to a stock string when the exception has no message. Re-enabling both
            // buttons lets the user retry.
            status.text = e.message ?: activity.getString(R.string.setup_demo_failed)
            xBtn.isEnabled = true; mBtn.isEnabled = true
        }
    }
}
