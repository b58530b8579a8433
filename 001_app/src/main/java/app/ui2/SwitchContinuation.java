package app.ui2;

import android.content.Context;

import bzh.fluxtv.player.Channel;

public final class SwitchContinuation extends u4.c_2 {
    public Context context;
    public Channel channel;
    public Object result;
    public final ChannelDetails details;
    public int state;

    public SwitchContinuation(ChannelDetails channelDetails, u4.c_2 continuation) {
        super(continuation);
        this.details = channelDetails;
    }

    @Override // u4.c_2
    public final Object f(Object obj) {
        this.result = obj;
        // Sets the sign bit of state, keeping its other bits, before re-entering details.load with
        // this object.
        this.state |= Integer.MIN_VALUE;
        return this.details.load(null, null, this);
    }
}
