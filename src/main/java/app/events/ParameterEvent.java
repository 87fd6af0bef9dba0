/*
 * Fixed set of constants; no values or behaviour are attached.
 */
package app.events;

public enum ParameterEvent {
    EVENT_NEW_DATA,
    EVENT_PARAMETERS_ANALYZED,
    EVENT_STATUS_CHANGE,
    EVENT_IGNITION_OFF,
    EVENT_IGNITION_ON
}
