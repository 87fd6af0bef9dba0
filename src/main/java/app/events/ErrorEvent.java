/*
 * Fixed set of constants; ErrorsEventObserver reacts only to EVENT_ERRORS_RECEIVED.
 */
package app.events;

public enum ErrorEvent {
    EVENT_ERRORS_STATE,
    EVENT_ERRORS_RECEIVED
}
