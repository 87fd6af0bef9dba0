/*
 * Picks a frame marker byte at random once per instance, when the instance is created; getMarker
 * returns it unchanged afterwards.
 */
package app.device;

import java.util.Random;

public final class RandomMarker implements DeviceChannel {

    public final byte marker = generateMarker();

    @Override
    public final byte getMarker() {
        return this.marker;
    }

    public static byte generateMarker() {
        Random random = new Random();
        byte[] bytes = new byte[1];
        /* Generate a byte */
        random.nextBytes(bytes);
        // Draws again recursively whenever the byte is 0 or (byte) 172, so the result is never
        // either value.
        if (bytes[0] == (byte) 172 || bytes[0] == (byte) 0) {
            bytes[0] = generateMarker();
        }
        return bytes[0];
    }
}
