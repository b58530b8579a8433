package app.player.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import util.HandlerWrapper;
import app.engine.ListenerEntry;

public final class NoisyReceiver extends BroadcastReceiver {
    public final ReceiverRegistration owner;
    public final HandlerWrapper target;
    public final ListenerEntry listener;

    public NoisyReceiver(ReceiverRegistration receiverRegistration, HandlerWrapper handlerWrapper, ListenerEntry listenerEntry) {
        this.owner = receiverRegistration;
        this.target = handlerWrapper;
        this.listener = listenerEntry;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.media.AUDIO_BECOMING_NOISY".equals(action)) {
            this.target.post(new TaskRunnable(1, this));
        }
    }
}
