/*
 * Exposes the one-byte frame marker through getMarker.
 */
package app.device;

public interface MarkerSource {
    byte getMarker();
}
