package app.ui2

import android.content.ComponentName
import android.graphics.drawable.Drawable

/**
 * Application installée, telle que l'accueil l'affiche : paquet, libellé, activité de lancement,
 * bannière (leanback) et icône. LauncherHelper met les entrées en cache, si bien qu'une même app
 * garde la même instance et que l'égalité compare aussi ses images.
 */
data class AppEntry(
    @JvmField val packageName: String,
    @JvmField val label: String,
    @JvmField val component: ComponentName,
    @JvmField val banner: Drawable?,
    @JvmField val icon: Drawable?,
)
