/*
 * Opens the phone-setup connection on the IO dispatcher and keeps it only while the request is
 * still current. ConnectCoroutine lets Java callers start connect through launch. PhonePageLoader
 * yields a connection or null, and records in a shared flag whether opening failed. A stale result
 * is closed. A new connection becomes the activity's session, gets its callbacks and URL, and
 * starts a 45-second timeout.
 */
package app.ui2

import bzh.fluxtv.player.PhoneSetupActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/** Bloc que les appelants Java passent à `launch` : exécute [connect]. */
class ConnectCoroutine(private val requestId: Int, private val activity: PhoneSetupActivity, private val address: String?, private val force: Boolean, cont: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = connect(activity, requestId, address, force)
}

/**
 * Ouvre la connexion de configuration par téléphone et l'attache à l'activité
 * si la demande est toujours la plus récente ; sinon la connexion est fermée.
 */
internal suspend fun connect(
    activity: PhoneSetupActivity,
    requestId: Int,
    address: String?,
    force: Boolean,
) {
    var cannotOpen = false
    // The loader sets this holder from inside the IO block, and it is read once withContext
    // returns.
    val failure = kotlin.jvm.internal.Ref.BooleanRef()
    val connection = withContext(Dispatchers.IO,
        PhonePageLoader(address, activity, force, failure, null) as suspend CoroutineScope.() -> Any?) as PhoneConnection?
    cannotOpen = failure.element
    // If a newer request has changed the generation or the activity is going away, the result is
    // dropped and any opened connection is closed, so nothing is left open.
    if (requestId != activity.generation ||
        activity.isFinishing || activity.isDestroyed
    ) {
        connection?.close()
        return
    }
    // With no connection, the loader's flag picks the screen: true gives CANNOT_OPEN, false gives
    // NO_NETWORK.
    if (connection == null) {
        activity.updateState(
            cannotOpen
                .let {
                    if (it) PhoneSetupState.CANNOT_OPEN
                    else PhoneSetupState.NO_NETWORK
                },
            null,
        )
    } else {
        activity.session = connection
        // Two callback objects share the activity and connection but are built with modes 0 and 1,
        // one as client and one as listener.
        connection.currentClient = PhoneSetupCallback(activity, connection, 0)
        connection.listener = PhoneSetupCallback(activity, connection, 1)
        activity.showUrl(connection.url)
        activity.updateState(PhoneSetupState.WAITING, null)
        activity.handler.postDelayed(
            { activity.onConnectionTimeout(connection) },
            45_000L,
        )
    }
}
