/*
 * Three kinds of status message: information, success and error.
 */
package app.ui2;

public enum StatusKind {
    INFO,
    SUCCESS,
    ERROR
}
