package bzh.fluxtv.player

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Aides communes aux tests des écrans. */

/** Laisse tourner le fil principal et les chargements en arrière-plan jusqu'à [done], au plus [timeoutMs]. */
internal fun idleUntil(timeoutMs: Long = 15_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
}

/** La première vue sous [v] (elle comprise) qui affiche exactement [text]. */
internal fun find(v: View, text: String): View? {
    if (v is TextView && v.text.toString() == text) return v
    if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), text)?.let { return it }
    return null
}
