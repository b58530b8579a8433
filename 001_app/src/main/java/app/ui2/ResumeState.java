package app.ui2;

import android.app.Activity;

public final class ResumeState extends u4.c_2 {

    public Activity activity;
    public Object result;
    public int label;
    public final IptvRepository owner;

    public ResumeState(IptvRepository owner, u4.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    /**
     * Stores the result, sets the sign bit of label, then re-enters owner.resume with this object.
     */
    @Override
    public final Object f(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.resume(null, this);
    }
}
