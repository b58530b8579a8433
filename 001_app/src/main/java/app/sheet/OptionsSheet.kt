package app.sheet

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import app.ui2.SheetOption
import app.ui2.ClickDispatcher
import app.ui2.DismissListener
import app.ui2.OptionState
import bzh.fluxtv.player.R

/**
 * Feuille d'options : un titre, un sous-titre facultatif, des sections et des lignes
 * cliquables. Un clic ferme la feuille puis lance l'action de la ligne.
 */
class OptionsSheet(
    private val activity: Activity,
    private val title: String,
    private val subtitle: String?,
) {
    // Lignes (SheetOption) et titres de section (String), dans l'ordre d'ajout.
    private val entries = ArrayList<Any>()

    fun addSection(label: String) {
        entries += label
    }

    fun addItem(
        label: String,
        value: String? = null,
        state: OptionState? = null,
        danger: Boolean = false,
        action: () -> Unit,
    ) {
        entries += SheetOption(label, value, state, danger, action)
    }

    /** Ligne à cocher : coché = CHECK, sinon NONE ; hint s'affiche comme valeur. */
    fun addChoice(label: String, checked: Boolean, hint: String?, action: () -> Unit) =
        addItem(label, hint, if (checked) OptionState.CHECK else OptionState.NONE, false, action)

    fun show(onDismiss: (() -> Unit)?) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.sheet_options)
        dialog.findViewById<TextView>(R.id.sheetTitle)!!.text = title
        val sub = dialog.findViewById<TextView>(R.id.sheetSubtitle)!!
        sub.text = subtitle
        sub.visibility = if (subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        val list = dialog.findViewById<LinearLayout>(R.id.sheetItems)!!
        val inflater = activity.layoutInflater
        var first: View? = null
        for (entry in entries) {
            if (entry is String) {
                val header = inflater.inflate(R.layout.item_sheet_section, list, false) as TextView
                header.text = entry
                list.addView(header)
                continue
            }
            val item = entry as SheetOption
            val row = inflater.inflate(R.layout.item_sheet_option, list, false)
            val label = row.findViewById<TextView>(R.id.optLabel)!!
            label.text = item.label
            if (item.danger) label.setTextColor(activity.getColor(R.color.sheet_danger))
            val value = row.findViewById<TextView>(R.id.optValue)!!
            value.text = item.subtitle
            value.visibility = if (item.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
            row.findViewById<TextView>(R.id.optState)!!.text = when (item.badge) {
                OptionState.ON -> "●"
                OptionState.OFF -> "○"
                OptionState.CHECK -> "✓"
                OptionState.MORE -> "›"
                else -> ""
            }
            row.setOnClickListener(ClickDispatcher(8, dialog, item.action))
            list.addView(row)
            if (first == null) first = row
        }
        dialog.setOnDismissListener(DismissListener(onDismiss))
        dialog.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        dialog.show()
        first?.requestFocus()
    }
}
