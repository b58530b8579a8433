package app.ui2;

public final class SearchContinuation extends u4.c_2 {
    public Object result;
    public String query;
    public final ChannelRepository repository;
    public int state;

    public SearchContinuation(ChannelRepository channelRepository, u4.c_2 continuation) {
        super(continuation);
        this.repository = channelRepository;
    }

    @Override // u4.c_2
    public final Object f(Object obj) {
        this.result = obj;
        // Sets the sign bit of state before re-entering loadSeriesItems with this object.
        this.state |= Integer.MIN_VALUE;
        return this.repository.loadSeriesItems(null, null, this);
    }
}
