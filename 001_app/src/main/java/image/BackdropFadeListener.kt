package image

import bzh.fluxtv.player.HubActivity
import coil.request.ImageRequest
import coil.request.SuccessResult

/**
 * Fondu d'entrée du fond de l'accueil une fois l'image chargée.
 */
class BackdropFadeListener(private val activity: HubActivity) : ImageRequest.Listener {
    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        activity.heroBackdrop.animate().alpha(0.9f).setDuration(380L).start()
    }
}
