package core

import androidx.recyclerview.widget.RecyclerView

/** Réglages de focus des listes de l'accueil. */
object FocusEffects {
    /**
     * Liste verticale des rangées : le focus passe aux cartes, les rangées gardent leur taille et
     * quelques rangées hors écran restent prêtes pour un défilement sans à-coups.
     */
    @JvmStatic
    fun configureList(list: RecyclerView) {
        list.descendantFocusability = android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS
        list.setHasFixedSize(true)
        list.setItemViewCacheSize(4)
    }
}
