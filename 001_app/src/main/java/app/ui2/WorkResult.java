/*
 * Five outcomes a piece of work can report; the enum holds no behavior.
 */
package app.ui2;

public enum WorkResult {
    DONE,
    PAUSED,
    YIELDED,
    DUPLICATE,
    FAILED
}
