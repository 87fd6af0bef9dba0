/*
 * Fixed set of constants; no values or behaviour are attached.
 */
package app.events;

public enum DeviceStateEvent {
    DRIVER_SERIAL_NUMBER_CHANGED,
    BOOTLOADER_MODE,
    OLD_PROGRAM_VERSION,
    INCOMPATIBLE_FIRMWARE,
    STATE_INITIALIZED,
    STATE_UNINITIALIZED,
    STATE_INITIALIZING
}
