package app.ui2;

import android.content.Context;

public final class ObserveContinuation extends u4.c_2 {
    public Context context;
    public int label;
    public final IptvRepository owner;
    public Object result;

    public ObserveContinuation(IptvRepository iptvRepository, u4.c_2 continuation) {
        super(continuation);
        this.owner = iptvRepository;
    }

    @Override
    public final Object f(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.installPendingUpdate(null, this);
    }
}
