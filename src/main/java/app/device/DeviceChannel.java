package app.device;

/**
 * The marker source as the interpreters take it: the session's frame marker.
 */
public interface DeviceChannel extends MarkerSource {
}
