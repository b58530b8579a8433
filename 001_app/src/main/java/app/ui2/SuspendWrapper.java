package app.ui2;

// Continuation state for IptvRepository.refreshAccountIfStale.
public final class SuspendWrapper extends u4.c_2 {
    public final IptvRepository this$0;
    public int label;
    public Object result;

    public SuspendWrapper(IptvRepository iptvRepository, u4.c_2 continuation) {
        super(continuation);
        this.this$0 = iptvRepository;
    }

    @Override
    public final Object f(Object obj) {
        this.result = obj;
        // The high bit flags a resumption. refreshAccountIfStale is then re-entered with this
        // state object rather than fresh arguments.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.refreshAccountIfStale(null, this);
    }
}
