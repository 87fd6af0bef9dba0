/*
 * Events published by the toolbar; ToolbarController emits RECONNECT_REQUEST on a click on the USB
 * item.
 */
package app.toolbar;

public enum ToolbarEvent {
    KEY_CHANGED,
    RECONNECT_REQUEST,
    MENU_INFLATED
}
