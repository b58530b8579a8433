package app.ui2;

import android.view.View;

import coil.request.ErrorResult;
import coil.request.ImageRequest;
import coil.request.SuccessResult;

/**
 * Fin de chargement d'une image du fond de l'accueil. Kind 0 : image en grand, qui se révèle en
 * fondu ou, en cas d'échec, laisse place à l'image floue. Kind 1 : image floue, qui se révèle en
 * fondu ou, en cas d'échec, laisse place à la couleur par défaut. Rien ne se passe si une autre
 * image a été demandée entre-temps.
 */
public final class BackdropImageListener implements ImageRequest.Listener {
    public final BackdropController controller;
    public final String key;
    public final String blurSource;
    public final int kind;

    public BackdropImageListener(BackdropController controller, String key, String blurSource, int kind) {
        this.controller = controller;
        this.key = key;
        this.blurSource = blurSource;
        this.kind = kind;
    }

    @Override
    public void onSuccess(ImageRequest request, SuccessResult result) {
        if (!key.equals(controller.currentKey)) return;
        if (kind == 0) {
            controller.artView.setVisibility(View.VISIBLE);
            controller.artView.animate().alpha(1f).setDuration(420)
                .withEndAction(() -> controller.banner.setVisibility(View.INVISIBLE)).start();
        } else {
            controller.blurView.animate().alpha(1f).setDuration(450).start();
        }
    }

    @Override
    public void onError(ImageRequest request, ErrorResult result) {
        if (!key.equals(controller.currentKey)) return;
        if (kind == 0) {
            controller.showBlur(blurSource);
        } else {
            controller.showColor(BackdropController.DEFAULT_COLOR);
        }
    }
}
