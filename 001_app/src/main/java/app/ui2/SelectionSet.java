package app.ui2;

import android.util.SparseBooleanArray;
import android.widget.ImageView;

/** Kinds 0 and 1 wrap an ImageView for the i3.j_2 callbacks; kind 2 builds a flag set. */
public final class SelectionSet implements i3.j_2 {
    public final int kind;
    public final Object values;
    /** Set once the flag set is built; for the image kinds it picks the higher level. */
    public boolean frozen;

    /**
     * The image kinds keep an ImageView in values. add, addAll and freeze cast values to
     * SparseBooleanArray, so on these kinds they throw ClassCastException.
     */
    public SelectionSet(ImageView view, boolean flag, int kind) {
        this.kind = kind;
        this.values = view;
        this.frozen = flag;
    }

    public void add(int id) {
        x5.d_2.z(!this.frozen);
        ((SparseBooleanArray) this.values).append(id, true);
    }

    public void addAll(z.s_2 ids) {
        for(int i = 0; i < ids.a.size(); ++i) {
            this.add(ids.b(i));
        }

    }

    @Override
    public void c() {
    }

    @Override
    public void d() {
        // values is cast to ImageView, so this is only valid for kinds 0 and 1. Kind 0 uses 0.75
        // when frozen, the other image kind 0.7, and both use 0.6 otherwise.
        switch (this.kind) {
            case 0: {
                IconStyler.apply((ImageView) this.values, this.frozen ? 0.75F : 0.6F);
                return;
            }
            default: {
                IconStyler.apply((ImageView) this.values, this.frozen ? 0.7F : 0.6F);
                return;
            }
        }
    }

    /**
     * An empty argument list adds nothing.
     */
    public void addAll(int... ids) {
        int count = ids.length;

        for(int i = 0; i < count; ++i) {
            this.add(ids[i]);
        }

    }

    public z.s_2 freeze() {
        x5.d_2.z(!this.frozen);
        this.frozen = true;
        return new z.s_2((SparseBooleanArray) this.values);
    }

    private final void clear() {
    }

    private final void reset() {
    }

    public SelectionSet() {
        this.kind = 2;
        // frozen starts false, so ids can be added until freeze() is called.
        this.values = new SparseBooleanArray();
    }
}
