/*
 * Stateless AppUtils subtype, exposed as one shared static instance.
 */
package app.ui2;

public final class EmptyItem extends AppUtils {
    public static final EmptyItem instance = new EmptyItem();
}
