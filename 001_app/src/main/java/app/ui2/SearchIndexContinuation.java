/*
 * Holds the suspended state of ChannelRepository.rebuildSearchIndex, with fields for a context and
 * two files alongside the resumed value and state word.
 */
package app.ui2;

import android.content.Context;

import java.io.File;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SearchIndexContinuation extends ContinuationImpl {
    public Context context;
    public File file;
    public File tempFile;
    public Object result;
    public int state;

    public SearchIndexContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        ChannelRepository repository = ChannelRepository.INSTANCE;
        // Resuming re-enters the static rebuildSearchIndex with a null argument and this object,
        // and returns its result as is.
        return ChannelRepository.rebuildSearchIndex(null, this);
    }
}
