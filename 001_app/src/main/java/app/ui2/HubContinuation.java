/*
 * Keeps the locals and resume point of HubActivity.loadCatalogRows across suspensions. When
 * resumed, it records the result, sets the sign bit of label to mark the call as a resumption and
 * re-enters loadCatalogRows with itself.
 */
package app.ui2;

import bzh.fluxtv.player.HubActivity;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.ArrayList;
import java.util.Iterator;

public final class HubContinuation extends ContinuationImpl {
    public final HubActivity activity;
    public boolean first;
    public int index;
    public Iterator iterator;
    public ArrayList items;
    public int label;
    public String name;
    public Object result;
    public String url;

    public HubContinuation(HubActivity activity, Continuation continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.activity.loadCatalogRows(0, this);
    }
}
