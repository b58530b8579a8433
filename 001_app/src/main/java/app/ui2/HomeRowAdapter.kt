/*
 * Shows each `HomeRow` as a title and subtitle over a horizontal list of cards driven by a nested
 * `HomeAdapter`. Every nested list shares one view pool and gets its own layout animation. On
 * rebind, the card list is updated by a diff when both the old and new lists have cards. Each
 * row's scroll position is kept in `scrollStates` by row id: it is saved when a holder is recycled
 * or switched to another row, and restored the next time that row is bound.
 */
package app.ui2

import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bzh.fluxtv.player.R
import kotlinx.coroutines.CoroutineScope

// ── Horizontal row adapter ─────────────────────────────────
class HomeRowAdapter(
    private val epgScope: CoroutineScope,
    private val onProgramClick: (HomeItem) -> Unit,
    private val onChannelClick: (HomeItem) -> Unit,
    private val focusListener: RowFocusListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One pool for all nested lists lets card views recycle from one row into another.
     */
    private val sharedPool = RecyclerView.RecycledViewPool()

    /**
     * Each saved state is consumed once by `remove` in `onBindViewHolder`.
     */
    private val scrollStates = HashMap<String, Parcelable?>()

    @JvmField
    var rows: List<HomeRow> = listOf()

    override fun getItemCount() = rows.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_home_row, parent, false)
        val vh = HomeRowViewHolder(v)
        val lm = LinearLayoutManager(parent.context, LinearLayoutManager.HORIZONTAL, false)
        vh.listView.apply {
            layoutManager = lm
            setRecycledViewPool(sharedPool)
            itemAnimator = null
            val anim = AnimationUtils.loadAnimation(context, R.anim.item_slide_in)
            layoutAnimation = LayoutAnimationController(anim, 0.06f).also { it.interpolator = Animations.standardInterpolator }
            // The focus callback reads `bindingAdapterPosition` when focus arrives, not when the
            // holder is created, so it reports the row the holder is bound to at that moment.
            adapter = HomeAdapter(epgScope, onProgramClick, onChannelClick) { item: HomeItem -> focusListener.onCardFocused(item, vh.bindingAdapterPosition) }
        }
        return vh
    }

    /**
     * Clearing `rowId` makes the next bind treat this holder as showing a new row, so it restores
     * state or scrolls to the start.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val vh = holder as HomeRowViewHolder
        vh.rowId?.let { id ->
            scrollStates[id] = vh.listView.layoutManager?.onSaveInstanceState()
        }
        vh.rowId = null
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as HomeRowViewHolder
        val row = rows[position]
        val rv = vh.listView
        val rowId = row.id

        vh.titleView.text = row.title
        vh.subView.text = row.sub
        vh.subView.visibility = if (row.sub.isEmpty()) View.GONE else View.VISIBLE

        val adapter = rv.adapter as HomeAdapter
        val newItems = row.cards
        val oldItems = adapter.items
        // The new items are assigned before `dispatchUpdatesTo`, because the adapter must already
        // return the new data when the diff's notifications arrive.
        adapter.items = newItems
        // A diff runs only when both lists have cards. If either one is empty, the adapter does a
        // full refresh.
        if (oldItems.isNotEmpty() && newItems.isNotEmpty()) {
            DiffUtil.calculateDiff(
                DiffCallback(1, oldItems, newItems),
            ).dispatchUpdatesTo(adapter)
        } else {
            adapter.notifyDataSetChanged()
        }

        // When the same row is bound again, its current scroll is kept. Only a switch to another
        // row saves the old row's state and then restores the new row's saved state, or scrolls to
        // position 0 if there is none.
        if (vh.rowId != rowId) {
            vh.rowId?.let { oldId ->
                scrollStates[oldId] = rv.layoutManager?.onSaveInstanceState()
            }
            vh.rowId = rowId
            val saved = scrollStates.remove(rowId)
            if (saved != null) {
                rv.layoutManager?.onRestoreInstanceState(saved)
            } else {
                rv.scrollToPosition(0)
            }
        }
    }
}
