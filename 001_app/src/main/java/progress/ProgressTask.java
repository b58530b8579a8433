package progress;

import android.app.Activity;

import bzh.fluxtv.player.UpdateActivity;

/**
 * Affiche sur l'écran de mise à jour le pourcentage téléchargé ; posté sur le fil principal.
 */
public final class ProgressTask implements Runnable {
    public final Activity activity;
    public final int percent;
    public final long done;
    public final long size;
    public final int kind;

    public ProgressTask(Activity activity, int percent, long done, long size, int kind) {
        this.activity = activity;
        this.percent = percent;
        this.done = done;
        this.size = size;
        this.kind = kind;
    }

    @Override
    public void run() {
        ((UpdateActivity) this.activity).showProgress(this.percent);
    }
}
