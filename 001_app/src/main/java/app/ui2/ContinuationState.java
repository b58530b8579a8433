/*
 * Holds the suspended progress of ChannelRepository.loadVodItems and resumes that call.
 */
package app.ui2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationState extends ContinuationImpl {
    public final ChannelRepository owner;

    // value kept across a suspension
    public String savedString;
    public Object result;
    public int state;

    public ContinuationState(ChannelRepository owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the top bit of state, then re-enters loadVodItems with null arguments and this
        // object, which carries result, state and savedString.
        this.state |= Integer.MIN_VALUE;
        return this.owner.loadVodItems(null, null, this);
    }
}
