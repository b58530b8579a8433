package app.ui2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Continuation state for IptvRepository.refreshAccountIfStale.
public final class SuspendWrapper extends ContinuationImpl {
    public final IptvRepository this$0;
    public int label;
    public Object result;

    public SuspendWrapper(IptvRepository iptvRepository, Continuation continuation) {
        super(continuation);
        this.this$0 = iptvRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The high bit flags a resumption. refreshAccountIfStale is then re-entered with this
        // state object rather than fresh arguments.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.refreshAccountIfStale(null, this);
    }
}
