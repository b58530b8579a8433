package app.listeners;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.ui2.ActivityTaskCoroutine;
import app.ui2.DemoData;
import bzh.fluxtv.player.R;
import bzh.fluxtv.player.SetupActivity;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/** Bouton démo de l'écran de configuration : installe la source de démonstration puis ouvre le hub. */
public final class SetupButtonListener implements View.OnClickListener {

    public final Button save;
    public final TextView demo;
    public final TextView status;
    public final SetupActivity activity;
    public final int kind;

    public SetupButtonListener(Button save, TextView demo, TextView status, SetupActivity activity, int kind) {
        this.save = save;
        this.demo = demo;
        this.status = status;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Both buttons stay disabled until runSetupDemo re-enables them on failure.
        save.setEnabled(false);
        demo.setEnabled(false);
        status.setText(R.string.loading_playlist);
        DemoData.seedDemo(activity);
        BuildersKt.launch(activity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new ActivityTaskCoroutine(activity, status, save, demo, null, 2));
    }
}
