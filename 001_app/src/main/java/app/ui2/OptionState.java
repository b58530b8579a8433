/*
 * Five option states with no behavior: NONE, ON, OFF, CHECK and MORE.
 */
package app.ui2;

public enum OptionState {
    NONE,
    ON,
    OFF,
    CHECK,
    MORE
}
