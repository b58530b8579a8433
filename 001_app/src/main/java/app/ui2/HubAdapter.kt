/*
 * Shows the hub as a vertical list of titled rows, each holding its own horizontal strip of
 * posters. onCreateViewHolder gives each row a horizontal layout manager, the shared view pool, a
 * staggered entry animation and a PosterAdapter wired to the three callbacks. onBindViewHolder
 * then only sets the title and hands the row's items to that strip's adapter.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bzh.fluxtv.player.R

class HubAdapter(
    private val onClick: (Any) -> Unit,
    private val onLongClick: (Any) -> Unit,
    private val onMore: (Any) -> Unit,
) : RecyclerView.Adapter<RowViewHolder>() {

    /**
     * Assigning this list does not notify the adapter, so the caller must notify it after
     * replacing the rows.
     */
    var rows: List<HubRow> = emptyList()
    // One pool for all inner horizontal strips: rows rebind the same cells
    // instead of allocating a fresh set per row.
    private val pool = RecyclerView.RecycledViewPool()

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_hub_row, parent, false)
        val holder = RowViewHolder(view)
        holder.list.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            setRecycledViewPool(pool)
            // Staggered slide-in for the row's posters.
            layoutAnimation = LayoutAnimationController(
                AnimationUtils.loadAnimation(context, R.anim.item_slide_in),
                0.06f,
            ).apply { interpolator = Animations.standardInterpolator }
            // Each row gets its own PosterAdapter once, at creation, and rebinding only swaps its
            // items through setItems.
            adapter = PosterAdapter(onClick = onClick, onLongClick = onLongClick, onMore = onMore)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        val row = rows[position]
        holder.title.text = row.title
        (holder.list.adapter as PosterAdapter).setItems(row.items as List<Any>)
    }
}
