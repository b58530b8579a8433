package app.ui2;

public final class WrappedContinuation extends u4.c_2 {
    public Object result;
    public int state;
    public final ChannelRepository repository;

    public WrappedContinuation(ChannelRepository channelRepository, u4.c_2 continuation) {
        super(continuation);
        this.repository = channelRepository;
    }

    @Override
    public final Object f(Object obj) {
        this.result = obj;
        // Sets the sign bit of state, then re-enters isCatalogStale with this object as the
        // continuation.
        this.state |= Integer.MIN_VALUE;
        return this.repository.isCatalogStale(null, this);
    }
}
