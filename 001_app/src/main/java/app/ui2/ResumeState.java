package app.ui2;

import android.app.Activity;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeState extends ContinuationImpl {

    public Activity activity;
    public Object result;
    public int label;
    public final IptvRepository owner;

    public ResumeState(IptvRepository owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    /**
     * Stores the result, sets the sign bit of label, then re-enters owner.checkUpdatesOnStart with this object.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.checkUpdatesOnStart(null, this);
    }
}
