/*
 * Fixed set of constants; no values or behaviour are attached.
 */
package app.events;

public enum ProgrammerEvent {
    REQUEST_PASSWORD,
    INTERFACE_NAME_RECEIVED,
    PROGRAMMING_MODE_CHANGED,
    BOOTLOADER_MODE
}
