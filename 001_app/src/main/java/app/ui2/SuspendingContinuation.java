/*
 * Holds the state needed to resume IptvRepository.ensureHomeHelper after a suspension: the last
 * result, the resume label and values kept across it.
 */
package app.ui2;

import android.content.Context;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendingContinuation extends ContinuationImpl {
    public Context context;
    
    public Object result;
    public int labelState;

    public final IptvRepository repository;
    public long startMillis;
    public long endMillis;

    public SuspendingContinuation(IptvRepository repository, ContinuationImpl continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks the label as a resume, which the function can detect when it
        // is re-entered with this object.
        this.labelState |= Integer.MIN_VALUE;
        
        return this.repository.ensureHomeHelper(null, this);
    }
}
