/*
 * Fixed set of eight states that a phone setup flow can report.
 */
package app.ui2;

public enum PhoneSetupState {
    STARTING,
    WAITING,
    CONNECTING,
    FAILED,
    NO_NETWORK,
    CANNOT_OPEN,
    TOO_MANY_ATTEMPTS,
    EXPIRED
}
