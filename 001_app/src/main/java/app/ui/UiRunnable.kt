package app.ui

import app.ui2.PhoneSetupState
import app.ui2.PhoneConnection
import app.ui2.PhoneSource
import app.ui2.SessionError
import app.ui2.channelLoad
import bzh.fluxtv.player.PhoneSetupActivity
import kotlinx.coroutines.launch

/**
 * Retour du serveur du téléphone sur le fil principal. Type 16 : la source saisie sur le téléphone
 * est appliquée ; type 15 : l'échec de la session ([SessionError]) est affiché.
 */
class UiRunnable(
    private val activity: PhoneSetupActivity,
    private val connection: PhoneConnection,
    private val value: Any,
    private val kind: Int,
) : Runnable {
    override fun run() {
        // Une session remplacée ou un écran fermé ne touche plus à l'affichage.
        if (connection !== activity.session || activity.isFinishing || activity.isDestroyed) return
        if (kind == 16) {
            // Un chargement déjà en cours n'est pas relancé par un second envoi.
            if (activity.finished) return
            activity.finished = true
            activity.updateState(PhoneSetupState.CONNECTING, null)
            activity.scope.launch { channelLoad(activity, value as PhoneSource, connection) }
        } else {
            activity.updateState(
                if (value == SessionError.TOO_MANY_ATTEMPTS) PhoneSetupState.TOO_MANY_ATTEMPTS else PhoneSetupState.EXPIRED,
                null,
            )
        }
    }
}
