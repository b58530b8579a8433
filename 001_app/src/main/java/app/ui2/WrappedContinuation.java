/*
 * Keeps the suspended state of ChannelRepository.isCatalogStale. On resume it stores the value,
 * sets the top bit of state and calls isCatalogStale again with null and this continuation.
 */
package app.ui2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class WrappedContinuation extends ContinuationImpl {
    public Object result;
    public int state;
    public final ChannelRepository repository;

    public WrappedContinuation(ChannelRepository repository, Continuation continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        return this.repository.isCatalogStale(null, this);
    }
}
