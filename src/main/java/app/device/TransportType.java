/*
 * Names the two transports DeviceProvider switches between.
 */
package app.device;

public enum TransportType {
    BLUETOOTH,
    USB
}
