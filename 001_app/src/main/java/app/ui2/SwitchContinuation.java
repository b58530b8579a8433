/*
 * Holds the suspended state of ChannelDetails.fetchChannelInfo, keeping a context and a channel
 * alongside the resumed value and state word.
 */
package app.ui2;

import android.content.Context;

import bzh.fluxtv.player.Channel;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SwitchContinuation extends ContinuationImpl {
    public Context context;
    public Channel channel;
    public Object result;
    public final ChannelDetails details;
    public int state;

    public SwitchContinuation(ChannelDetails details, Continuation continuation) {
        super(continuation);
        this.details = details;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of state, keeping its other bits, before re-entering details.fetchChannelInfo with
        // this object.
        this.state |= Integer.MIN_VALUE;
        // Passes null for both arguments and returns whatever fetchChannelInfo returns.
        return this.details.fetchChannelInfo(null, null, this);
    }
}
