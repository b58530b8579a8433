package app.ui2

import android.content.Context
import android.content.SharedPreferences

/** Préférences en clair des versions antérieures à 7.2 (favoris, positions, réglages). */
object LegacyPrefs {
    @JvmStatic
    fun open(context: Context): SharedPreferences = context.getSharedPreferences("fluxtv", 0)
}
