package app.ui2;

import android.content.Context;

import java.io.File;

public final class LoadContinuation2 extends u4.c_2 {
    public Context context;
    public File file;
    public File tempFile;
    public Object result;
    public int state;

    public LoadContinuation2(s4.c_2 continuation) {
        super(continuation);
    }

    @Override // u4.c_2
    public final Object f(Object obj) {
        this.result = obj;
        // Sets the sign bit of state, keeping its other bits, before re-entering
        // rebuildSearchIndex with this object.
        this.state |= Integer.MIN_VALUE;
        ChannelRepository channelRepository = ChannelRepository.INSTANCE;
        return ChannelRepository.rebuildSearchIndex(null, this);
    }
}
