package app.images;

import android.view.View;
import android.widget.ImageView;

import app.ui2.AmbientScreen;
import app.ui2.ImageCaption;
import coil.request.ImageRequest;
import coil.request.SuccessResult;

/**
 * Écran de veille : l'image suivante, chargée dans la couche cachée, apparaît en fondu par-dessus
 * l'image affichée ; les deux couches échangent ensuite leur rôle. Sans effet si l'écran de
 * veille a été fermé ou rouvert entre-temps.
 */
public final class CrossfadeListener implements ImageRequest.Listener {
    public final AmbientScreen screen;
    public final View root;
    public final ImageView back;
    public final ImageView front;
    public final ImageCaption entry;

    public CrossfadeListener(AmbientScreen screen, View root, ImageView back, ImageView front, ImageCaption entry) {
        this.screen = screen;
        this.root = root;
        this.back = back;
        this.front = front;
        this.entry = entry;
    }

    @Override
    public void onSuccess(ImageRequest request, SuccessResult result) {
        if (screen.view != root || root == null) return;
        back.animate().cancel();
        back.animate().alpha(1f).setDuration(1200L).start();
        front.animate().cancel();
        front.animate().alpha(0f).setDuration(1200L).start();
        screen.frontImage = back;
        screen.backImage = front;
    }
}
