/*
 * Fixed set of constants; the last one keeps a trailing comma.
 */
package app.events;

public enum ObdEvent {
    OBD_MODE_CHANGED,
    OBD_PIDS_ANALYZED,
    OBD_DATA_RECEIVED,
    OBD_NEW_ACTIVE_PIDS,
    OBD_AVAILABLE,
    OBD_NOT_AVAILABLE,
    RECONNECT_REQUEST,
}
