package app.ui2

/** Reçoit la carte qui prend le focus et l'indice de sa rangée dans l'accueil. */
fun interface RowFocusListener {
    fun onCardFocused(item: HomeItem, rowIndex: Int)
}
