package app.ui2;

import android.content.Context;

import java.io.IOException;

public final class LoadContinuation extends u4.c_2 {
    public boolean baseDomain;
    public Context context;
    public a5.a_2 dbgN;
    public final IptvRepository owner;
    public int result;
    public Object state;
    public int statusCode;

    public LoadContinuation(IptvRepository iptvRepository, u4.c_2 continuation) {
        super(continuation);
        this.owner = iptvRepository;
    }

    @Override
    public final Object f(Object obj) throws IOException {
        this.state = obj;
        this.result |= Integer.MIN_VALUE;
        return this.owner.loginAndSync(null, null, false, null, this);
    }
}
