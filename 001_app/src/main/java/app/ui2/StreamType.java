/*
 * Four stream kinds with no fields or methods attached.
 */
package app.ui2;

public enum StreamType {
    LIVE,
    VOD,
    CATCHUP,
    LOCAL
}
