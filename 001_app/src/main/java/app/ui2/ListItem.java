/*
 * Base for catalogue entries; key() gives the identity that DiffCallback compares.
 */
package app.ui2;

public abstract class ListItem {

    public abstract String key();
}
