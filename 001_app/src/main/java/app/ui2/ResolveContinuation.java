/*
 * Same resume pattern for IptvRepository.runUpdateCheck: the result is saved, the sign bit of
 * label marks a resumption, and runUpdateCheck is re-entered with this continuation.
 */
package app.ui2;

import android.content.Context;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResolveContinuation extends ContinuationImpl {
    public Context context;
    public int label;
    public final IptvRepository owner;
    public Object result;

    public ResolveContinuation(IptvRepository owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.runUpdateCheck(null, this);
    }
}
