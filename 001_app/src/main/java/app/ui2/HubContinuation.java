package app.ui2;

import bzh.fluxtv.player.HubActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class HubContinuation extends u4.c_2 {
    public final HubActivity activity;
    public boolean first;
    public int index;
    public Iterator iterator;
    public ArrayList items;
    public int label;
    public String name;
    public Object result;
    public String url;

    public HubContinuation(HubActivity hubActivity, u4.c_2 continuation) {
        super(continuation);
        this.activity = hubActivity;
    }

    @Override
    public final Object f(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return HubActivity.loadCatalogRows(this.activity, 0, this);
    }
}
