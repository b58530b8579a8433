/*
 * One class serves two roles, set by the constructor used. The view constructor makes an image
 * request listener whose values is the ImageView. The no-argument constructor makes kind 2, whose
 * values is a SparseBooleanArray that add and addAll fill and that freeze turns into a FlagSet
 * once.
 */
package app.ui2;

import android.util.SparseBooleanArray;
import android.widget.ImageView;

import androidx.media3.common.FlagSet;
import androidx.media3.common.util.Assertions;

import coil.request.ImageRequest;
import coil.request.SuccessResult;

/** Kinds 0 and 1 wrap an ImageView for the image request callbacks; kind 2 builds a flag set. */
public final class SelectionSet implements ImageRequest.Listener {
    public final int kind;
    public final Object values;
    /** Set once the flag set is built; for the image kinds it picks the higher level. */
    public boolean frozen;

    public SelectionSet(ImageView view, boolean frozen, int kind) {
        this.kind = kind;
        this.values = view;
        this.frozen = frozen;
    }

    /**
     * Only kind 2 can use this, since values is cast to SparseBooleanArray; after freeze the state
     * check throws IllegalStateException. An id added twice is kept once.
     */
    public void add(int id) {
        Assertions.checkState(!this.frozen);
        ((SparseBooleanArray) this.values).append(id, true);
    }

    public void addAll(FlagSet ids) {
        for(int i = 0; i < ids.size(); ++i) {
            this.add(ids.get(i));
        }

    }

    @Override
    public void onStart(ImageRequest request) {
    }

    @Override
    public void onSuccess(ImageRequest request, SuccessResult result) {
        // When frozen, kind 0 fades to 0.75 and any other image kind to 0.7; when not frozen, both
        // use 0.6.
        switch (this.kind) {
            case 0: {
                Animations.fadeOutZoom((ImageView) this.values, this.frozen ? 0.75F : 0.6F);
                return;
            }
            default: {
                Animations.fadeOutZoom((ImageView) this.values, this.frozen ? 0.7F : 0.6F);
                return;
            }
        }
    }

    public void addAll(int... ids) {
        int count = ids.length;

        for(int i = 0; i < count; ++i) {
            this.add(ids[i]);
        }

    }

    public FlagSet freeze() {
        Assertions.checkState(!this.frozen);
        this.frozen = true;
        SparseBooleanArray flags = (SparseBooleanArray) this.values;
        FlagSet.Builder builder = new FlagSet.Builder();
        // Ids come out in ascending order, because SparseBooleanArray keeps its keys sorted.
        for (int i = 0; i < flags.size(); ++i) builder.add(flags.keyAt(i));
        return builder.build();
    }

    private final void clear() {
    }

    private final void reset() {
    }

    public SelectionSet() {
        this.kind = 2;
        this.values = new SparseBooleanArray();
    }
}
