/*
 * Holds the suspended state of a series-loading call on ChannelRepository: the resumed value, a
 * query and a state word.
 */
package app.ui2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SearchContinuation extends ContinuationImpl {
    public Object result;
    public String query;
    public final ChannelRepository repository;
    public int state;

    public SearchContinuation(ChannelRepository repository, Continuation continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        // On resumption, re-enters loadSeriesItems with null arguments and this object, and
        // returns its result straight to the caller.
        return this.repository.loadSeriesItems(null, null, this);
    }
}
