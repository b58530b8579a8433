/*
 * States of a phone setup session; PhoneConnection keeps waiting only while the state is
 * CONNECTING.
 */
package app.ui2;

public enum ConnectionState {
    WAITING,
    CONNECTING,
    CONNECTED,
    FAILED,
    ;

    ConnectionState() {
    }
}
