package app.actions

import android.view.View
import app.ui2.CardViewHolder
import app.ui2.HomeAdapter

/**
 * Clic sur une carte de l'accueil : l'élément est relu dans l'adaptateur au moment du clic, car la
 * vue a pu être recyclée depuis la création du holder.
 */
class ActionClickListener(private val adapter: HomeAdapter, private val holder: CardViewHolder) :
    View.OnClickListener {
    override fun onClick(view: View) {
        val (owner, item) = HomeAdapter.getHolderItem(holder) ?: return
        owner.onClick(item)
    }
}
