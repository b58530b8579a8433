package app.ui2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Continuation state of [ChannelRepository.getProgrammes]. */
public final class ProgrammesContinuation extends ContinuationImpl {
    public int label;

    public long J$0;
    public long J$1;
    public String L$0;
    public final ChannelRepository owner;
    public Object result;

    public ProgrammesContinuation(final ChannelRepository owner,
                         final Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object $result) {
        this.result = $result;
        // Sets the top bit of label before calling back into getProgrammes with itself. label and
        // the saved fields carry the state between suspensions.
        this.label |= Integer.MIN_VALUE;
        return this.owner.getProgrammes(null, null, this);
    }
}
