/*
 * Fixed set of constants; no values or behaviour are attached.
 */
package app.events;

public enum SetterEvent {
    EVENT_SETTERS_ANALYZED,
    SETTER_MODIFIED
}
