/*
 * When resumed, it stores the incoming value and re-enters refreshAccountIfStale with itself,
 * passing null as the first argument.
 */
package app.ui2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Continuation state for IptvRepository.refreshAccountIfStale.
public final class SuspendWrapper extends ContinuationImpl {
    public final IptvRepository repository;
    public int label;
    public Object result;

    public SuspendWrapper(IptvRepository repository, Continuation continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Only the sign bit is set, so the lower bits of label, which hold the saved step, stay
        // intact.
        this.label |= Integer.MIN_VALUE;
        return this.repository.refreshAccountIfStale(null, this);
    }
}
