package app.ui2;

import android.content.Context;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResolveContinuation extends ContinuationImpl {
    public Context context;
    public int label;
    public final IptvRepository owner;
    public Object result;

    public ResolveContinuation(IptvRepository iptvRepository, Continuation continuation) {
        super(continuation);
        this.owner = iptvRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.runUpdateCheck(null, this);
    }
}
