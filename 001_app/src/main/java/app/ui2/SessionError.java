package app.ui2;

/**
 * Two constants, TOO_MANY_ATTEMPTS and EXPIRED, with no extra state.
 */
public enum SessionError {
    TOO_MANY_ATTEMPTS,
    EXPIRED;

    SessionError() {
    }
}
