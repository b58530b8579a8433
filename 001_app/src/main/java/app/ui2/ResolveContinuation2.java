package app.ui2;

/** Continuation state of [ChannelRepository.loadProgrammes]. */
public final class ResolveContinuation2 extends u4.c_2 {
    public int label;

    public long J$0;
    public long J$1;
    public String L$0;
    public final ChannelRepository owner;
    public Object result;

    public ResolveContinuation2(final ChannelRepository owner,
                         final u4.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object f(final Object $result) {
        this.result = $result;
        // Sets the top bit of label before calling back into loadProgrammes with itself. label and
        // the saved fields carry the state between suspensions.
        this.label |= Integer.MIN_VALUE;
        return this.owner.loadProgrammes(null, null, this);
    }
}
