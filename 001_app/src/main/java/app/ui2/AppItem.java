/*
 * Wraps an AppEntry as a home-screen entry whose identity key uses only the package name, while
 * equality compares the whole entry.
 */
package app.ui2;

import kotlin.jvm.internal.Intrinsics;

public final class AppItem extends HomeItem {
    public final AppEntry app;

    public AppItem(AppEntry app) {
        Intrinsics.checkNotNullParameter(app, "app");
        this.app = app;
    }

    /**
     * The prefix a: keeps app keys apart from other home entries' keys, such as the x: keys of
     * actions.
     */
    @Override
    public String key() {
        return "a:" + this.app.packageName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppItem)) return false;
        AppItem o2 = (AppItem)o;
        if (!Intrinsics.areEqual(app, o2.app)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return this.app.hashCode();
    }

    @Override
    public String toString() {
        return "App(app=" + this.app + ")";
    }
}
