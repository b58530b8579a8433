/*
 * Single shared instance marks a successful install and carries no data.
 */
package ui;

/** Installation réussie. */
public final class Success extends Result {
    public static final Success INSTANCE = new Success();
}
