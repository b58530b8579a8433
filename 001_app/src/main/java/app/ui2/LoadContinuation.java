/*
 * Holds the suspended state of IptvRepository.loginAndSync. On resume it stores the value in
 * state, sets the sign bit of result, which serves as the resume marker here, and calls
 * loginAndSync again with itself as the continuation.
 */
package app.ui2;

import android.content.Context;

import java.io.IOException;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadContinuation extends ContinuationImpl {
    public boolean baseDomain;
    public Context context;
    public Function0 dbgN;
    public final IptvRepository owner;
    public int result;
    public Object state;
    public int statusCode;

    public LoadContinuation(IptvRepository owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.state = value;
        this.result |= Integer.MIN_VALUE;
        try {
            return this.owner.loginAndSync(null, null, false, null, this);
        } catch (IOException e) {
            // An IOException from the resumed call is rethrown unchecked, wrapped in a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
