/*
 * Base for home screen items with a string key; by default only MovieStreamKey instances count as
 * resumable.
 */
package app.ui2;

public abstract class HomeItem {
    public abstract String key();

    public boolean isResumable() {
        return this instanceof MovieStreamKey;
    }
}
